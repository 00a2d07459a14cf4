/*
 * Shows a saved speed-test summary in four text fields, and also holds helpers that turn stored
 * log entries into generated cards. onCreate inflates the activity_logs_dynamic layout, then
 * copies four values read through AppPrefs into the text views, using the application context. The
 * card helpers share mainLayout: initDynamicLayout and createBackButton append to it, so
 * initMainLayout must run before either of them. Entries come from the speedtestlog.xml file in
 * internal storage through Utils, and each becomes a card whose root id launchRateDialog can later
 * look up to hide that card once its dialog closes.
 */
package com.zaltedor.antivirus.security.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;
import com.zaltedor.antivirus.security.android.utils.Logs;
import com.zaltedor.antivirus.security.android.utils.Utils;

import java.util.List;

public class LogActivity extends Activity {
    /**
     * Container that generated cards and the back button are appended to; it stays null until
     * initMainLayout assigns it.
     */
    private LinearLayout mainLayout;
    /**
     * Panel that checkIfNoVulnerabilities shows or hides depending on how many entries are stored.
     */
    private LinearLayout nologsLayout;
    /**
     * Singleton store fetched in onCreate; the four summary texts themselves come from static
     * AppPrefs getters called with the application context.
     */
    private AppPrefs preferences;
    /**
     * Filled once in onCreate, in order, from getWifiNames, getDownloadSpeed, getDownloadTimeBig
     * and getDate.
     */
    private TextView tvLog1;
    private TextView tvLog2;
    private TextView tvLog3;
    private TextView tvLog4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The metrics hook runs right after super.onCreate, before any view is inflated.
        MetricsUtility.onCreateMetrics(this);
        // The layout must be inflated before the findViewById calls below; otherwise they return
        // null and the setText calls throw.
        setContentView(R.layout.activity_logs_dynamic);
        this.preferences = AppPrefs.getInstance(this);
        this.tvLog1 = (TextView) findViewById(R.id.txt_log1_1);
        this.tvLog2 = (TextView) findViewById(R.id.txt_log1_2);
        this.tvLog3 = (TextView) findViewById(R.id.txt_log1_3);
        this.tvLog4 = (TextView) findViewById(R.id.txt_log1_4);
        // The values are set only here, so anything saved to AppPrefs later appears only after the
        // activity is created again.
        this.tvLog1.setText(AppPrefs.getWifiNames(getApplicationContext()));
        this.tvLog2.setText(AppPrefs.getDownloadSpeed(getApplicationContext()));
        this.tvLog3.setText(AppPrefs.getDownloadTimeBig(getApplicationContext()));
        this.tvLog4.setText(AppPrefs.getDate(getApplicationContext()));
    }

    /**
     * Reads entries from the speedtestlog.xml file and turns each one into a card; mainLayout must
     * already be assigned.
     */
    private void loadLogs() {
        List<Logs> logList = Utils.loadLogsFromInternalStorage(this, "speedtestlog.xml");
        initDynamicLayout(logList);
    }

    private void initMainLayout() {
        this.mainLayout = (LinearLayout) findViewById(R.id.logs_layout);
    }

    /**
     * Appends one card per entry, in list order, and an empty list adds nothing. Each card root
     * gets id 2001 + index, so the third entry (index 2) gets 2003, the kind of id
     * launchRateDialog looks up; 1001 + index is passed as the button id.
     */
    private void initDynamicLayout(List<Logs> logList) {
        for (int i = 0; i < logList.size(); i++) {
            Logs logg = logList.get(i);
            Log.d("PREFS", "Log title: " + logg.getTitle());
            int id_layout = 2001 + i;
            int id_button = 1001 + i;
            // addView throws NullPointerException when initMainLayout has not run first.
            this.mainLayout.addView(creatLogView(id_button, id_layout, logg.getTitle(), logg.getDescription()));
        }
    }

    private boolean checkIfNoVulnerabilities() {
        List<Logs> mNewlogList = Utils.loadLogsFromInternalStorage(this, "speedtestlog.xml");
        // More than one stored entry hides the no-logs panel; one or none shows it, and the method
        // then returns true. nologsLayout must be assigned before this runs.
        if (mNewlogList.size() > 1) {
            this.nologsLayout.setVisibility(View.GONE);
            return false;
        } else {
            this.nologsLayout.setVisibility(View.VISIBLE);
            return true;
        }
    }

    private int dpTopx(int dpi) {
        Resources r = getResources();
        // The result scales with screen density, so 10 dp at density 2.0 gives 20 px, and the cast
        // drops any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, r.getDisplayMetrics());
        return px;
    }

    /**
     * Builds a vertical card: a horizontal title row holding a 32 dp alert icon and the title
     * text, then the description below it with 20 dp side margins. The card root takes layout_id
     * as its view id, and title and description are shown as given.
     */
    private LinearLayout creatLogView(int button_id, int layout_id, String title, String description) {
        LinearLayout mViewRoot = new LinearLayout(this);
        mViewRoot.setBackgroundResource(R.drawable.layout_bg_logs);
        mViewRoot.setGravity(Gravity.BOTTOM);
        mViewRoot.setOrientation(LinearLayout.VERTICAL);
        mViewRoot.setId(layout_id);
        LinearLayout.LayoutParams mLl_rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The card fills the parent width, with 10 dp side and bottom margins and a 5 dp top
        // margin, each converted to pixels for the current density.
        mLl_rootParam.leftMargin = dpTopx(10);
        mLl_rootParam.rightMargin = dpTopx(10);
        mLl_rootParam.topMargin = dpTopx(5);
        mLl_rootParam.bottomMargin = dpTopx(10);
        mViewRoot.setLayoutParams(mLl_rootParam);
        LinearLayout mll_title = new LinearLayout(this);
        mll_title.setGravity(Gravity.CENTER_HORIZONTAL);
        mll_title.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams ll_title_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mll_title.setLayoutParams(ll_title_param);
        ImageView img_alert1 = new ImageView(this);
        // Every card reuses the same fixed child ids, so a findViewById on the activity for these
        // ids returns the first match in the tree; look them up from a specific card root instead.
        img_alert1.setId(R.id.img_alert1);
        img_alert1.setImageResource(R.drawable.ic_dialog_alert_holo_dark);
        LinearLayout.LayoutParams mImageparams = new LinearLayout.LayoutParams(dpTopx(32), dpTopx(32));
        mImageparams.gravity = Gravity.CENTER;
        img_alert1.setLayoutParams(mImageparams);
        mll_title.addView(img_alert1);
        TextView tv_vulnerability_title1 = new TextView(this);
        tv_vulnerability_title1.setId(R.id.tv_vulnerability_title1);
        tv_vulnerability_title1.setGravity(Gravity.CENTER_VERTICAL);
        tv_vulnerability_title1.setText(title);
        tv_vulnerability_title1.setTextColor(getResources().getColor(R.color.textwhitecolor));
        // A bare float size is taken in scaled sp units, so 14 follows the user's font scale.
        tv_vulnerability_title1.setTextSize(14.0f);
        LinearLayout.LayoutParams mTextParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpTopx(32));
        tv_vulnerability_title1.setLayoutParams(mTextParams1);
        mll_title.addView(tv_vulnerability_title1);
        mViewRoot.addView(mll_title);
        TextView tv_vulnerability_desc1 = new TextView(this);
        tv_vulnerability_desc1.setId(R.id.tv_vulnerability_desc1);
        tv_vulnerability_desc1.setText(description);
        tv_vulnerability_desc1.setTextColor(getResources().getColor(R.color.textwhitecolor));
        tv_vulnerability_desc1.setTextSize(12.0f);
        LinearLayout.LayoutParams mTextParamsDesc1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTextParamsDesc1.leftMargin = dpTopx(20);
        mTextParamsDesc1.rightMargin = dpTopx(20);
        mTextParamsDesc1.topMargin = dpTopx(5);
        mTextParamsDesc1.bottomMargin = dpTopx(5);
        tv_vulnerability_desc1.setLayoutParams(mTextParamsDesc1);
        mViewRoot.addView(tv_vulnerability_desc1);
        LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpTopx(40));
        button_params.gravity = Gravity.BOTTOM;
        button_params.bottomMargin = dpTopx(5);
        button_params.leftMargin = dpTopx(10);
        button_params.rightMargin = dpTopx(10);
        button_params.topMargin = dpTopx(8);
        return mViewRoot;
    }

    /**
     * Adds a full-width back button in its own wrapper at the end of mainLayout; calling it after
     * the cards keeps it below them.
     */
    private void createBackButton() {
        LinearLayout mViewRoot = new LinearLayout(this);
        mViewRoot.setGravity(Gravity.BOTTOM);
        mViewRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mLl_rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLl_rootParam.leftMargin = dpTopx(10);
        mLl_rootParam.rightMargin = dpTopx(10);
        mLl_rootParam.topMargin = dpTopx(10);
        mLl_rootParam.bottomMargin = dpTopx(10);
        mViewRoot.setLayoutParams(mLl_rootParam);
        Button btn_back = new Button(this);
        btn_back.setBackgroundResource(R.drawable.btn_vulnfix_shape);
        // Grey shadow with a 5 px radius and no offset around the button text.
        btn_back.setShadowLayer(5, 0.0f, 0.0f, Color.parseColor("#A8A8A8"));
        String back = getResources().getString(R.string.back);
        btn_back.setText(back);
        btn_back.setTextColor(Color.parseColor("#FFFFFF"));
        btn_back.setTextSize(24.0f);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Records the navigation with MetricsUtility before onBackPressed leaves the
                // screen.
                MetricsUtility.setActivityJump(true, LogActivity.this);
                LogActivity.this.onBackPressed();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpTopx(40));
        buttonParams.gravity = Gravity.BOTTOM;
        buttonParams.bottomMargin = dpTopx(5);
        buttonParams.leftMargin = dpTopx(10);
        buttonParams.rightMargin = dpTopx(10);
        buttonParams.topMargin = dpTopx(8);
        btn_back.setLayoutParams(buttonParams);
        mViewRoot.addView(btn_back);
        this.mainLayout.addView(mViewRoot);
    }

    /**
     * Shows a success dialog. On OK, if the app is not yet marked as rated, the same dialog is
     * reconfigured in place into a rate prompt instead of closing. ll_id should be a card root id
     * from initDynamicLayout, and that card is hidden on every path that closes the dialog.
     */
    private void launchRateDialog(int ll_id) {
        // Declared final so the nested listeners can hide this card after they close the dialog.
        final LinearLayout ll = (LinearLayout) findViewById(ll_id);
        final Activity activity = this;
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.success)).setContentText(getString(R.string.app_short_name) + " " + getString(R.string.successfully_fixed)).setConfirmText(getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // The rated flag is read again on each OK press.
                boolean isRatedApp = AppPrefs.getRatedApp(activity);
                if (!isRatedApp) {
                    // Turn the success dialog into a rate/share prompt
                    sDialog.setTitleText(activity.getString(R.string.rate_us)).setContentText(activity.getString(R.string.rate_us_message)).setConfirmText(activity.getString(R.string.rate)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog2) {
                            // The market URI opens the store page for this package; startActivity
                            // throws ActivityNotFoundException when no app handles ACTION_VIEW for
                            // it.
                            LogActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LogActivity.this.getApplicationContext().getPackageName())));
                            sDialog2.cancel();
                            // Once this flag is saved after rating or sharing, later success
                            // dialogs close straight away on OK.
                            AppPrefs.saveRatedApp(activity, true);
                            ll.setVisibility(View.GONE);
                        }
                    }).setNeutralText(activity.getString(R.string.share)).showNeutralButton(true).setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog2) {
                            // Share posts the web store link for this package through the Facebook
                            // share dialog, and it also sets the rated flag.
                            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + LogActivity.this.getApplicationContext().getPackageName())).build();
                            ShareDialog.show(LogActivity.this, content);
                            sDialog2.cancel();
                            AppPrefs.saveRatedApp(activity, true);
                            ll.setVisibility(View.GONE);
                        }
                    }).setCancelText(activity.getString(R.string.no_thanks)).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog2) {
                            // No thanks only closes the dialog and hides the card; the flag stays
                            // unset, so the prompt appears again next time.
                            sDialog2.cancel();
                            ll.setVisibility(View.GONE);
                        }
                    }).changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    // Returning keeps the reconfigured dialog open as the prompt instead of
                    // falling through to the cancel below.
                    return;
                }
                // Already rated: close the dialog and hide the card.
                sDialog.cancel();
                ll.setVisibility(View.GONE);
            }
        }).show();
    }
}
