package com.zaltedor.antivirus.security.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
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

import java.util.ArrayList;
import java.util.List;

public class LogActivity extends Activity {
    private LinearLayout mainLayout;
    private LinearLayout nologsLayout;
    private AppPrefs preferences;
    private TextView tvLog1;
    private TextView tvLog2;
    private TextView tvLog3;
    private TextView tvLog4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsUtility.onCreateMetrics(this);
        setContentView(R.layout.activity_logs_dynamic);
        this.preferences = AppPrefs.getInstance(this);
        this.tvLog1 = (TextView) findViewById(R.id.txt_log1_1);
        this.tvLog2 = (TextView) findViewById(R.id.txt_log1_2);
        this.tvLog3 = (TextView) findViewById(R.id.txt_log1_3);
        this.tvLog4 = (TextView) findViewById(R.id.txt_log1_4);
        TextView textView = this.tvLog1;
        AppPrefs appPrefs = this.preferences;
        // Each of the four rows shows one value stored in AppPrefs, read through the application
        // context.
        textView.setText(AppPrefs.getWifiNames(getApplicationContext()));
        TextView textView2 = this.tvLog2;
        AppPrefs appPrefs2 = this.preferences;
        textView2.setText(AppPrefs.getDownloadSpeed(getApplicationContext()));
        TextView textView3 = this.tvLog3;
        AppPrefs appPrefs3 = this.preferences;
        textView3.setText(AppPrefs.getDownloadTimeBig(getApplicationContext()));
        TextView textView4 = this.tvLog4;
        AppPrefs appPrefs4 = this.preferences;
        textView4.setText(AppPrefs.getDate(getApplicationContext()));
    }

    private void loadLogs() {
        new ArrayList();
        // Same storage file that checkIfNoVulnerabilities reads, so both see the same entries.
        List<Logs> logList = Utils.loadLogsFromInternalStorage(this, "speedtestlog.xml");
        initDynamicLayout(logList);
    }

    private void initMainLayout() {
        this.mainLayout = (LinearLayout) findViewById(R.id.logs_layout);
    }

    private void initDynamicLayout(List<Logs> logList) {
        for (int i = 0; i < logList.size(); i++) {
            Logs logg = logList.get(i);
            Log.d("PREFS", "Log title: " + logg.getTitle());
            // Card ids start at 2001, so entry i can later be found with findViewById(2001 + i);
            // the third entry (i = 2) gets 2003.
            int id_layout = 2001 + i;
            int id_button = 1001 + i;
            // mainLayout must already be set by initMainLayout, or adding the card fails.
            this.mainLayout.addView(creatLogView(id_button, id_layout, logg.getTitle(), logg.getDescription()));
        }
    }

    private boolean checkIfNoVulnerabilities() {
        int i;
        new ArrayList();
        List<Logs> mNewlogList = Utils.loadLogsFromInternalStorage(this, "speedtestlog.xml");
        for (int i3 = 0; i3 < mNewlogList.size(); i3++) {
            Logs mLogg = mNewlogList.get(i3);
        }
        // More than one stored entry hides the no-logs panel (8 is GONE); one or none shows it (0
        // is VISIBLE), and the method then returns true. nologsLayout must be assigned before this
        // runs.
        if (mNewlogList.size() > 1) {
            this.nologsLayout.setVisibility(8);
            i = 0;
        } else {
            this.nologsLayout.setVisibility(0);
            i = 1;
        }
        if (i == 1) {
            return true;
        }
        return false;
    }

    private int dpTopx(int dpi) {
        Resources r = getResources();
        // Unit 1 is dp; the result scales with screen density, so 10 dp at density 2.0 gives 20
        // px, and the cast drops any fraction.
        int px = (int) TypedValue.applyDimension(1, dpi, r.getDisplayMetrics());
        return px;
    }

    /**
     * Builds one card: an icon and title row above an indented description. The card is not
     * attached here; the caller adds it.
     */
    private LinearLayout creatLogView(int button_id, int layout_id, String title, String description) {
        LinearLayout mViewRoot = new LinearLayout(this);
        mViewRoot.setBackgroundResource(R.drawable.layout_bg_logs);
        // Gravity 80 is bottom and orientation 1 is vertical.
        mViewRoot.setGravity(80);
        mViewRoot.setOrientation(1);
        mViewRoot.setId(layout_id);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        LinearLayout.LayoutParams mLl_rootParam = new LinearLayout.LayoutParams(-1, -2);
        mLl_rootParam.leftMargin = dpTopx(10);
        mLl_rootParam.rightMargin = dpTopx(10);
        mLl_rootParam.topMargin = dpTopx(5);
        mLl_rootParam.bottomMargin = dpTopx(10);
        mViewRoot.setLayoutParams(mLl_rootParam);
        LinearLayout mll_title = new LinearLayout(this);
        // Gravity 1 centers the row's children horizontally; orientation 0 lays them out side by
        // side.
        mll_title.setGravity(1);
        mll_title.setOrientation(0);
        LinearLayout.LayoutParams ll_title_param = new LinearLayout.LayoutParams(-1, -2);
        mll_title.setLayoutParams(ll_title_param);
        ImageView img_alert1 = new ImageView(this);
        img_alert1.setId(R.id.img_alert1);
        img_alert1.setImageResource(R.drawable.ic_dialog_alert_holo_dark);
        LinearLayout.LayoutParams mImageparams = new LinearLayout.LayoutParams(dpTopx(32), dpTopx(32));
        mImageparams.gravity = 17;
        img_alert1.setLayoutParams(mImageparams);
        mll_title.addView(img_alert1);
        TextView tv_vulnerability_title1 = new TextView(this);
        tv_vulnerability_title1.setId(R.id.tv_vulnerability_title1);
        tv_vulnerability_title1.setGravity(16);
        tv_vulnerability_title1.setText(title);
        tv_vulnerability_title1.setTextColor(getResources().getColor(R.color.textwhitecolor));
        // Text sizes given as floats are in sp.
        tv_vulnerability_title1.setTextSize(14.0f);
        // Title height matches the 32 dp icon so the text centers against it.
        LinearLayout.LayoutParams mTextParams1 = new LinearLayout.LayoutParams(-2, dpTopx(32));
        tv_vulnerability_title1.setLayoutParams(mTextParams1);
        mll_title.addView(tv_vulnerability_title1);
        mViewRoot.addView(mll_title);
        TextView tv_vulnerability_desc1 = new TextView(this);
        tv_vulnerability_desc1.setId(R.id.tv_vulnerability_desc1);
        tv_vulnerability_desc1.setText(description);
        tv_vulnerability_desc1.setTextColor(getResources().getColor(R.color.textwhitecolor));
        tv_vulnerability_desc1.setTextSize(12.0f);
        LinearLayout.LayoutParams mTextParamsDesc1 = new LinearLayout.LayoutParams(-1, -2);
        mTextParamsDesc1.leftMargin = dpTopx(20);
        mTextParamsDesc1.rightMargin = dpTopx(20);
        mTextParamsDesc1.topMargin = dpTopx(5);
        mTextParamsDesc1.bottomMargin = dpTopx(5);
        tv_vulnerability_desc1.setLayoutParams(mTextParamsDesc1);
        mViewRoot.addView(tv_vulnerability_desc1);
        LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(-1, dpTopx(40));
        button_params.gravity = 80;
        button_params.bottomMargin = dpTopx(5);
        button_params.leftMargin = dpTopx(10);
        button_params.rightMargin = dpTopx(10);
        button_params.topMargin = dpTopx(8);
        return mViewRoot;
    }

    private void createBackButton() {
        LinearLayout mViewRoot = new LinearLayout(this);
        mViewRoot.setGravity(80);
        mViewRoot.setOrientation(1);
        LinearLayout.LayoutParams mLl_rootParam = new LinearLayout.LayoutParams(-1, -2);
        mLl_rootParam.leftMargin = dpTopx(10);
        mLl_rootParam.rightMargin = dpTopx(10);
        mLl_rootParam.topMargin = dpTopx(10);
        mLl_rootParam.bottomMargin = dpTopx(10);
        mViewRoot.setLayoutParams(mLl_rootParam);
        Button btn_back = new Button(this);
        btn_back.setBackgroundResource(R.drawable.btn_vulnfix_shape);
        btn_back.setShadowLayer(5, 0.0f, 0.0f, Color.parseColor("#A8A8A8"));
        String back = getResources().getString(R.string.back);
        btn_back.setText(back);
        btn_back.setTextColor(Color.parseColor("#FFFFFF"));
        btn_back.setTextSize(24.0f);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flag is set before onBackPressed so MetricsUtility sees it when the activity is
                // left.
                MetricsUtility.setActivityJump(true, LogActivity.this);
                LogActivity.this.onBackPressed();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, dpTopx(40));
        buttonParams.gravity = 80;
        buttonParams.bottomMargin = dpTopx(5);
        buttonParams.leftMargin = dpTopx(10);
        buttonParams.rightMargin = dpTopx(10);
        buttonParams.topMargin = dpTopx(8);
        btn_back.setLayoutParams(buttonParams);
        mViewRoot.addView(btn_back);
        // Appended to mainLayout, so it appears after any cards added before this call.
        this.mainLayout.addView(mViewRoot);
    }

    /**
     * ll_id must be the id of an existing card (2001 + index); every button path below calls
     * setVisibility on it.
     */
    private void launchRateDialog(int ll_id) {
        final LinearLayout ll = (LinearLayout) findViewById(ll_id);
        final Activity activity = this;
        // Type 2 is the success style in SweetAlertDialog.
        new SweetAlertDialog(this, 2).setTitleText(getString(R.string.success)).setContentText(getString(R.string.app_short_name) + " " + getString(R.string.successfully_fixed)).setConfirmText(getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Once the rated flag is set, only the success dialog appears and closing it just
                // hides the card.
                boolean isRatedApp = AppPrefs.getRatedApp(activity);
                if (!isRatedApp) {
                    // Turn the success dialog into a rate/share prompt
                    sDialog.setTitleText(activity.getString(R.string.rate_us)).setContentText(activity.getString(R.string.rate_us_message)).setConfirmText(activity.getString(R.string.rate)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog2) {
                            LogActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + LogActivity.this.getApplicationContext().getPackageName())));
                            sDialog2.cancel();
                            // Rating and sharing both set the rated flag, while "no thanks" does
                            // not, so the prompt comes back next time.
                            AppPrefs.saveRatedApp(activity, true);
                            ll.setVisibility(8);
                        }
                    }).setNeutralText(activity.getString(R.string.share)).showNeutralButton(true).setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog2) {
                            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + LogActivity.this.getApplicationContext().getPackageName())).build();
                            ShareDialog.show(LogActivity.this, content);
                            sDialog2.cancel();
                            AppPrefs.saveRatedApp(activity, true);
                            ll.setVisibility(8);
                        }
                    }).setCancelText(activity.getString(R.string.no_thanks)).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog2) {
                            sDialog2.cancel();
                            ll.setVisibility(8);
                        }
                    }).changeAlertType(0);
                    // Returning keeps the same dialog open as the rate prompt; falling through
                    // would cancel it.
                    return;
                }
                sDialog.cancel();
                ll.setVisibility(8);
            }
        }).show();
    }
}
