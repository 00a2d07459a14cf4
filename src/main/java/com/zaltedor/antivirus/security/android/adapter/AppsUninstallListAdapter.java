/*
 * Fills a plain one-line list with apps' package names; setItems replaces the whole content.
 */
package com.zaltedor.antivirus.security.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Lists apps by package name. */
public class AppsUninstallListAdapter extends ArrayAdapter<AppsListItem> {

    public AppsUninstallListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setItems(List<AppsListItem> items) {
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_1 is a single TextView, so the cast holds. The text is then
        // replaced, since the superclass would show the item's toString.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getPackageName());
        return view;
    }
}
