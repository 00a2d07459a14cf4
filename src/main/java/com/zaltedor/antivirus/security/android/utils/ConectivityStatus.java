package com.zaltedor.antivirus.security.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConectivityStatus {
    public static final int TYPE_NOT_CONNECTED = 0;

    /**
     * TYPE_NOT_CONNECTED when there is no active connection, otherwise the connection's type
     * (ConnectivityManager.TYPE_*) plus one, so each type has its own number above 0.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        return info.getType() + 1;
    }
}
