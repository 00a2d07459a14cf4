/*
 * Runs a file-scan screen: onCreate loads the banner and interstitial ads, binds the views, logs
 * an analytics event and starts FilesScanManager.scanFiles() with this activity as listener.
 * onScanStarted hides the results and back button and spins a progress wheel. Progress callbacks
 * update the file count and preference-driven labels. onScanCompleted logs the outcome, stops the
 * wheel and either shows the interstitial, whose close calls showResults, or calls showResults at
 * once. showResults swaps the wheel for the results panel and reveals a back button that returns
 * to MainActivity.
 */
package com.zaltedor.antivirus.security.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.helper.FilesScanManager;
import com.zaltedor.antivirus.security.android.helper.ProgressWheel;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;

import java.io.File;
import java.util.List;

/**
 * The layout is driven entirely by FilesScanManager callbacks on this instance.
 */
public class ScanFilesActivity extends Activity implements FilesScanManager.OnActionListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    private LinearLayout mainLayout;
    private LinearLayout llProgressWheel;
    private LinearLayout llResults;
    private ImageView ivStatus;
    private TextView tvStatus;
    private TextView tvStatusDesc;
    private TextView tvScanElement;
    private TextView tvScannedOf;
    private TextView tvThreats;
    private ProgressWheel progressWheel;
    private ImageView ivButtonBack;

    private AppPrefs preferences;
    /**
     * Assigned in initFilesScan; onBackPressed depends on it being set by then.
     */
    private FilesScanManager filesScanManager = null;

    //Ads
    private InterstitialAd interstitialAds;

    // Extra
    public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";
    public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";

    /**
     * Set by onScanStarted and cleared on completion or back press; a new instance always begins
     * with false.
     */
    private boolean scanIsRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsUtility.onCreateMetrics(this);

        // Must precede the init methods, since they look up views in this layout.
        setContentView(R.layout.activity_scanfiles);
        preferences = AppPrefs.getInstance(this);

        // Banner ads
        initBannerAds();

        // Ads
        initInterstitialAds();

        //load laySyout and UI element references
        initLayout();

        //configure analytics
        configureAnalytics();

        //launch real scan if there is no scan in progress
        if(scanIsRunning == false) {
            // Comes last because scan callbacks use the views from initLayout and the interstitial
            // from initInterstitialAds.
            initFilesScan();
        }
    }

    private void configureAnalytics(){
        AppPrefs.getInstance(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("ScanFilesActivity screen", params);
        return;
    }

    /**
     * Updated on each touch or key event and passed to the pause metrics.
     */
    long userInteractionTime = 0;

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
        super.onBackPressed();
        scanIsRunning = false;
        //Kill scanner threads
        filesScanManager.killThreads();
        MetricsUtility.onBackPressedMetrics(this);
        return;
    }

    private void initBannerAds(){
        AdView adView = (AdView)findViewById(R.id.scan_adView);

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("BF1AAC523B45F7616AE099865B369F85").build();

        adView.loadAd(adRequest);
        // Only the event of leaving the app is recorded for the banner.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLeftApplication() {
                MetricsUtility.onLeftAplicationBannerAd(ScanFilesActivity.this);
            }
        });
    }

    /*
    * Initializations
    */

    private void initLayout(){

        mainLayout = (LinearLayout)findViewById(R.id.scan_layout);
        ivStatus = (ImageView)findViewById(R.id.iv_status);
        tvStatus = (TextView)findViewById(R.id.tv_status_title);
        tvStatusDesc = (TextView)findViewById(R.id.tv_status_desc);
        llProgressWheel = (LinearLayout)findViewById(R.id.ll_progresswheel);
        llResults = (LinearLayout)findViewById(R.id.ll_results);
        ivButtonBack = (ImageView)findViewById(R.id.iv_btnback);

        // Opens MainActivity and finishes this screen. The button is hidden during a scan and
        // shown by showResults.
        ivButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MetricsUtility.setActivityJump(true,ScanFilesActivity.this);
                Intent nextScreen = new Intent(ScanFilesActivity.this, MainActivity.class);
                startActivity(nextScreen);
                finish();
            }
        });

        //check Preferences Status and adjust layout accordingly
        //change layout if not performed scan since one day
        if(preferences.getLongTimeSinceScan() && !"STATUS_ERROR".equals(preferences.getStatus())) {
            // A stale scan turns the status into a warning unless it is already an error.
            preferences.setStatus("STATUS_WARNING");
        }
        // Whatever the stored status, this screen always shows the OK icon, OK title and
        // no-threats text.
        changeStatusLayout();

        progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
        progressWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tvScanElement = (TextView)findViewById(R.id.tv_scanelement);
        tvScannedOf = (TextView)findViewById(R.id.tv_appsscannedof);
        tvThreats = (TextView)findViewById(R.id.tv_threats);

        // Starting values until the first progress callback overwrites them.
        tvScanElement.setText("0");
        tvScannedOf.setText("0");
        tvThreats.setText("0");
    }


    private void initFilesScan(){
        // The listener is set before scanFiles() so that the first onScanStarted reaches this
        // activity.
        filesScanManager = FilesScanManager.getInstance(this);
        filesScanManager.setOnActionListener(this);
        filesScanManager.scanFiles();
    }

    /**
     * The single place that ends the loading state; it is reached either from onAdClosed or
     * directly from onScanCompleted.
     */
    private void showResults(){
        //hide Loading
        llProgressWheel.setVisibility(View.GONE);
        //show results
        llResults.setVisibility(View.VISIBLE);

        //show back button
        ivButtonBack.setVisibility(View.VISIBLE);

    }

    private void changeStatusLayout() {
        preferences.getStatus();
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources res = getResources();
        mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
        ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
        tvStatus.setText(res.getString(R.string.status_ok));
        tvStatusDesc.setText(res.getString(R.string.no_threats_found));
    }

    /*
    * ADs
    */
    private void initInterstitialAds(){
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
        AdRequest adr = adRequestBuilder.build();

        MetricsUtility.onLoadInterstitialAd(this);
        interstitialAds.loadAd(adr);

        // Closing the ad leads to showResults, so results appear only after the ad is dismissed.
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){

            }

            @Override
            public void onAdClosed(){
                MetricsUtility.onCloseInterstitialAd(ScanFilesActivity.this);
                showResults();
            }

            @Override
            public void onAdLeftApplication(){
                MetricsUtility.onLeftAplicationInterstitialAd(ScanFilesActivity.this);
            }
        });
    }



    @Override
    public void onScanStarted(){
        // Resets the view state so that a rerun on the same screen starts with results hidden.
        scanIsRunning = true;

        //show progress wheel and spin
        ivButtonBack.setVisibility(View.GONE);
        llResults.setVisibility(View.GONE);
        llProgressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();

    }

    @Override
    public void onScanProgressUpdated(FilesScanManager.ScanFProgress progress){
        // The step label refreshes only on multiples of 16: filesCount 32 updates it, 33 to 47 do
        // not.
        if((progress.filesCount % 16)==0) {
            tvScanElement.setText(preferences.getDownloadStep(getApplicationContext()));
        }
        String scannedFiles = Integer.toString(progress.filesCount);
        String threatsCount = Integer.toString(progress.threatsFound);

        //update Layout with new info
        tvScannedOf.setText(scannedFiles);
        // The threats label shows the download speed string from preferences, not the threatsCount
        // computed above.
        tvThreats.setText(preferences.getDownloadSpeed(getApplicationContext()));
    }

    @Override
    public void onScanCompleted(FilesScanManager.Result result){

        scanIsRunning = false;


        // A successful result carries the flagged file list; a failed one carries only a message.
        // Both are only logged.
        if(result.success){
            List<File> maliciousFiles = result.files;
            Log.d("FILESCAN","file: " + maliciousFiles.toString());
        }else{
            String message = result.message;
            Log.d("FILESCAN","ERROR SCANNING " + message);
        }
        String scannedFiles = Integer.toString(result.filesCount);

        //show scan summary
        tvScannedOf.setText(scannedFiles);
        tvScanElement.setText("");
        // The wheel stops before the ad or the results appear, whichever comes next.
        progressWheel.stopSpinning();

        //if interstitials available, show it, and jump to results when dismissed
        if(interstitialAds.isLoaded()) {
            // When the ad shows, showResults waits for onAdClosed; when it has not loaded,
            // showResults runs immediately.
            interstitialAds.show();
            MetricsUtility.onShowInterstitialAd(System.currentTimeMillis(), this);
        }else{
            //if not, jump directly
            showResults();
        }

    }

}
