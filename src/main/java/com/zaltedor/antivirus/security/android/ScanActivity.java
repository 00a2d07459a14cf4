/*
 * Runs a speed-test-style screen: on creation it loads a banner and an interstitial ad, binds the
 * views, logs an analytics event, then registers itself as the listener of AppsScanManager and
 * calls speedTest(). The manager reports back through the OnActionListener callbacks. Progress
 * callbacks move a needle gauge and progress bar and copy display strings from AppPrefs into the
 * labels. When onSpeedCompleted arrives, the interstitial is shown if it has loaded, and closing
 * it opens ScanResultsActivity; otherwise ScanResultsActivity opens at once. Either way the
 * blacklisted apps and the stored cache count are passed along, and this activity finishes.
 */
package com.zaltedor.antivirus.security.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.glomadrian.velocimeterlibrary.VelocimeterView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.adapter.AppsListItem;
import com.zaltedor.antivirus.security.android.helper.AppsScanManager;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;

import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own scan listener, so every AppsScanManager callback runs against this instance's
 * views and fields.
 */
public class ScanActivity extends Activity implements AppsScanManager.OnActionListener{

    private FirebaseAnalytics mFirebaseAnalytics;

    private TextView tvScanElement;
    private TextView tvScannedOf;
    private TextView tvThreats;
    private TextView tvCacheTotal;
    private TextView tvtimetotal;
    private VelocimeterView velocimeter;
    private String[] colors;
    private LinearLayout mainLayout;
    private ProgressBar pb_optimize;

    /**
     * Set only by initAppsScan; it stays null until onCreate reaches the scan step.
     */
    private AppsScanManager appsScanManager = null;
    /**
     * Starts empty and is replaced wholesale by the list passed to onScanCompleted or
     * onSpeedCompleted; jumpToResultsActivity filters it for blacklisted apps.
     */
    private ArrayList<AppsListItem> appsList = new ArrayList<AppsListItem>(); //apps currently installed in the device
    private String percentmax;

    private AppPrefs preferences;

    //Ads
    private InterstitialAd interstitialAds;

    // Extra
    public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";
    public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";
    public static String EXTRA_ORIGIN = "ORIGIN";
    public static String ORIGIN_SCAN_NOTIF = "SCAN_NOTIF";
    public static String ORIGIN_APP_INSTALLED_NOTIF = "APP_INSTALLED_NOTIF";

    /**
     * Set true by onScanStarted and cleared on completion or back press. Each new instance starts
     * with false, so onCreate launches the scan on every creation.
     */
    private boolean scanIsRunning = false;
    /**
     * Holds the cache size from the last onScanCompleted. It stays 0 if only onSpeedCompleted
     * arrives, and that value is what reaches the results screen.
     */
    private long mCacheCount;


    /*
     * Life Cycle Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsUtility.onCreateMetrics(this);

        // Must come before the init methods, since they all look up views in this layout.
        setContentView(R.layout.activity_scan);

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
            // Runs after the ad and layout setup because the callbacks it triggers touch the text
            // views, the progress bar and interstitialAds.
            initAppsScan();
        }

        // Start spinning
        // For now is not using the real threat finding, just show the velocimeter going around
        Handler handler = new Handler();
        // A single delayed move of the needle to a random value after 500 ms. It is not repeated
        // here; later moves come from progress callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                spinthevelocity();
            }
        }, 500);
    }

    private void configureAnalytics(){
        AppPrefs.getInstance(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("ScanFilesActivity screen", params);
        return;
    }

    /**
     * Refreshed on every touch or key event and handed to the pause metrics, so they can see when
     * the user last interacted.
     */
    long userInteractionTime = 0;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userInteractionTime = System.currentTimeMillis();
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

        // Cleared after the superclass call, which normally finishes the activity.
        scanIsRunning = false;

        MetricsUtility.onBackPressedMetrics(this);

        return;
    }

    private void initBannerAds(){
        NativeExpressAdView adViewNative = (NativeExpressAdView) findViewById(R.id.adViewNative);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewNative.loadAd(adRequest);

    }

    /*
    * Initializations
    */

    private void initLayout(){

        mainLayout = (LinearLayout)findViewById(R.id.scan_layout);
        pb_optimize = (ProgressBar) findViewById(R.id.pb_optimize);
        // Shows a small non-zero fill (5 of the bar's max) before the first progress callback
        // arrives.
        pb_optimize.setProgress(5);
        pb_optimize.setProgressDrawable(this.getResources().getDrawable(R.drawable.progressbar2));

        //check Preferences Status and adjust layout accordingly
        //change layout if not performed scan since one day
        if(preferences.getLongTimeSinceScan() && !"STATUS_ERROR".equals(preferences.getStatus())) {
            // A stale scan downgrades the status to warning, but never overwrites an error status.
            preferences.setStatus("STATUS_WARNING");
        }
        // Reads the status but applies the same bg_normal background whatever its value.
        changeStatusLayout();

        colors = getResources().getStringArray(R.array.colors);
        velocimeter = (VelocimeterView) findViewById(R.id.velocimeter);
        // Resets the needle to 0 so the later random moves start from the bottom of the dial.
        velocimeter.setValue(0, true);

        tvScanElement = (TextView)findViewById(R.id.tv_scanelement);
        tvScannedOf = (TextView)findViewById(R.id.tv_appsscannedof);
        tvCacheTotal = (TextView)findViewById(R.id.tv_appscachetotal);
        tvThreats = (TextView)findViewById(R.id.tv_threats);
        tvtimetotal = (TextView)findViewById(R.id.tv_timetotal);

        // Placeholder texts that stand until the first progress callback replaces them with
        // preference strings.
        tvScanElement.setText("Starting...");
        tvScannedOf.setText("Starting...");
        tvCacheTotal.setText("Small File");
        tvtimetotal.setText("0 ms");
        tvThreats.setText("0 Mbps");
    }


    private void initAppsScan(){
        // The manager comes from getInstance, and the listener is replaced with this activity
        // before the test starts, so callbacks reach the current screen.
        appsScanManager = AppsScanManager.getInstance(getPackageManager(), this);
        appsScanManager.setOnActionListener(this);
        appsScanManager.speedTest();
    }

    /*
    * UI Update
    */
    private void resetProgressWheel(){
        // Guards against a call made before initLayout has bound the gauge.
        if(velocimeter!=null){
            velocimeter.setValue(0,true);
        }
    }

    private void spinthevelocity() {
        // move the needle to a random value
        Random r = new Random();
        // nextInt(45) gives 0 to 44, so the needle never goes past 44 on the dial.
        int i1 = r.nextInt(45);
        velocimeter.setValue(i1, true);
    }

    /**
     * Neither argument is read. Each call jitters the needle and refreshes the labels from the
     * size, time, step and speed strings kept in AppPrefs.
     */
    private void updateProgressWheel(int current, int total){
        spinthevelocity();
        tvThreats.setText(preferences.getFilesize(getApplicationContext()));
        tvtimetotal.setText(preferences.getDownloadTimeSmall(getApplicationContext()));
        tvScanElement.setText(preferences.getDownloadStep(getApplicationContext()));
        tvScannedOf.setText(preferences.getDownloadStep(getApplicationContext()));
        tvCacheTotal.setText(preferences.getDownloadSpeed(getApplicationContext()));
    }

    private void changeStatusLayout() {
        preferences.getStatus();
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources res = getResources();
        mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
    }

    /*
    * JUMP TO RESULTS
    */
    private void jumpToResultsActivity(long cacheCount){
        MetricsUtility.setActivityJump(true, this);

        // Only apps whose getIsBlackListedApp() is true are passed on. With three apps of which
        // one is blacklisted, the list holds that one app, and an empty list is still attached.
        Intent intent = new Intent().setClass(getBaseContext(), ScanResultsActivity.class);

        // Adding extra if exist black list apps
        ArrayList<AppsListItem> blackApps = new ArrayList<AppsListItem>();
        for(int i = 0; i<appsList.size();i++){
            AppsListItem app = appsList.get(i);
            if(app.getIsBlackListedApp()){
                blackApps.add(app);
            }
        }
        intent.putParcelableArrayListExtra(EXTRA_BLACK_APPS_LIST, blackApps);
        // Adding extra with cache apps
        intent.putExtra(EXTRA_APPS_CACHE,cacheCount);
        // Start activity
        startActivity(intent);

        // Finishing removes this screen from the back stack, so Back from the results screen skips
        // it.
        finish();

    }

    /*
    * ADs
    */
    private void initInterstitialAds(){
        // Loaded in onCreate, so the ad has the whole test duration to load before
        // onSpeedCompleted checks isLoaded().
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
        AdRequest adr = adRequestBuilder.build();

        MetricsUtility.onLoadInterstitialAd(this);
        interstitialAds.loadAd(adr);

        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){

            }

            @Override
            public void onAdClosed(){
                MetricsUtility.onCloseInterstitialAd(ScanActivity.this);
                // Closing the ad is the only route to the results screen when an ad was shown, so
                // that navigation lives here.
                jumpToResultsActivity(mCacheCount);
            }

            @Override
            public void onAdLeftApplication(){
                MetricsUtility.onLeftAplicationInterstitialAd(ScanActivity.this);
            }
        });
    }

    /*
     * App Scan Manager Listener
      */

    @Override
    public void onScanStarted(int appsCount){
        scanIsRunning = true;

    }

    @Override
    public void onScanProgressUpdated(int current, int max, String currentPackageName, long cacheCount, int detectedThreats){
        // Integer percentage: current 3 of max 12 gives 300/12 = 25. A max of 0 would throw
        // ArithmeticException.
        int percent =  (current*100)/max ;

        updateProgressWheel(current,max);

        //update Layout with new info
        tvScanElement.setText(preferences.getDownloadSpeed(getApplicationContext()));
        tvScannedOf.setText(preferences.getDownloadStep(getApplicationContext()));
        tvCacheTotal.setText(preferences.getDownloadSpeed(getApplicationContext()));
        pb_optimize.setProgress(percent);
    }

    @Override
    public void onSpeedProgressUpdated(int current){
        // The speed test is treated as 20 steps, so current 7 gives 700/20 = 35 percent on the
        // bar.
        int max = 20;
        int percent = (current*100)/max ;
        updateProgressWheel(current,max);

        //update Layout with new info
        tvScanElement.setText(preferences.getDownloadSpeed(getApplicationContext()));
        tvScannedOf.setText(preferences.getDownloadStep(getApplicationContext()));
        tvCacheTotal.setText(preferences.getDownloadSpeed(getApplicationContext()));
        pb_optimize.setProgress(percent);
    }

    @Override
    public void onCleanStarted(){
    }

    @Override
    public void onCleanCompleted(long cacheClean){
        // Formatter turns the byte count into a short size string, which is appended in
        // parentheses to the cache-cleaned message.
        Toast.makeText(this, getString(R.string.cache_cleaned) + " ("+ Formatter.formatShortFileSize(this,cacheClean)+")" ,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onScanCompleted(ArrayList<AppsListItem> apps, long cacheCount, int detectedThreats){
        appsList = apps;


        //show scan summary
        tvScanElement.setText("");

        // Stored so that the later jump, whether direct or from onAdClosed, can pass the cache
        // size.
        mCacheCount = cacheCount;

        //modify status according to scan results
        if(detectedThreats > 0) {
            // Any detected threat marks the status as an error, which initLayout then keeps from
            // being downgraded to warning.
            preferences.setStatus("STATUS_ERROR");
        }else{
            preferences.setStatus("STATUS_OK");
        }

        // Do NOT jump to next Actitivity, it is going to jump from the interstitial OnAdClosed
        scanIsRunning = false;
        // Recording the scan time feeds the stale-scan check that initLayout makes through
        // getLongTimeSinceScan.
        preferences.setScanTime(System.currentTimeMillis());
    }

    @Override
    public void onSpeedCompleted(ArrayList<AppsListItem> apps){
        // This list is the one jumpToResultsActivity will filter.
        appsList = apps;

        //show scan summary
        tvScanElement.setText("");

        scanIsRunning = false;

        //if interstitials available, show it, and jump to results when dismissed
        if(interstitialAds.isLoaded()) {
            // Showing the ad defers navigation to onAdClosed; calling jumpToResultsActivity here
            // as well would open the results twice.
            interstitialAds.show();
            MetricsUtility.onShowInterstitialAd(System.currentTimeMillis(), this);
        }else{
            //if not, jump directly
            jumpToResultsActivity(mCacheCount);
        }
        // Runs on both branches, so the scan time is stored whether or not an ad is shown.
        preferences.setScanTime(System.currentTimeMillis());
    }
}
