/*
 * Shows the vulnerability entries stored in internal storage as a list of titles and descriptions,
 * or a "none" message when the list is empty. Each lifecycle step is reported to MetricsUtility,
 * and the time of the user's last touch is kept so the pause can pass it on as the end of the
 * session.
 */
package com.zaltedor.antivirus.security.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.utils.Logs;
import com.zaltedor.antivirus.security.android.utils.Utils;

import java.util.List;

/**
 * Lists the entries of vulnerabilities.xml (copied to internal storage by Utils.copyAssets), a
 * title and a description each, or says that there are none.
 */
public class VulnerabilitiesActivity extends Activity {
    /**
     * Epoch milliseconds of the last touch. It stays 0 until the user touches the screen, which
     * onPauseMetrics reads as no interaction.
     */
    long userInteractionTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsUtility.onCreateMetrics(this);
        setContentView(R.layout.activity_vulnerabilities);

        LinearLayout list = (LinearLayout) findViewById(R.id.ll_vulnerabilities);
        List<Logs> vulnerabilities = Utils.loadLogsFromInternalStorage(this, "vulnerabilities.xml");
        // Each entry adds two views in order: the title at 16 sp over the description at 12 sp.
        // The 24 pixel bottom padding on the description spaces the entries apart.
        for (Logs vulnerability : vulnerabilities) {
            TextView title = new TextView(this);
            title.setText(vulnerability.getTitle());
            title.setTextColor(getResources().getColor(R.color.textwhitecolor));
            title.setTextSize(16.0f);
            list.addView(title);
            TextView description = new TextView(this);
            description.setText(vulnerability.getDescription());
            description.setTextColor(getResources().getColor(R.color.textwhitecolor));
            description.setTextSize(12.0f);
            description.setPadding(0, 0, 0, 24);
            list.addView(description);
        }
        // The message shows only when the list is empty; otherwise GONE removes it from the layout
        // entirely.
        findViewById(R.id.tv_novulnerabilities).setVisibility(vulnerabilities.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUserInteraction() {
        userInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    public void onPause() {
        super.onPause();
        MetricsUtility.onPauseMetrics(this, userInteractionTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricsUtility.onResumeMetrics(this);
    }

    @Override
    public void onBackPressed() {
        // MetricsUtility marks the pause that follows as a move back within the app rather than as
        // leaving it.
        super.onBackPressed();
        MetricsUtility.onBackPressedMetrics(this);
    }
}
