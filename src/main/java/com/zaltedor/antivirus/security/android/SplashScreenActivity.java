/*
 * Shows a splash screen for eight seconds, then opens MainActivity, either directly or after an
 * interstitial ad. onCreate starts loading the interstitial, applies Rockwell fonts from assets
 * and starts metrics and Firebase logging, then goNext begins the loading-text blink and posts the
 * delayed check on nextScreenHandler. If the ad has loaded when the delay ends it is shown, and
 * its close callback calls nextScreen; otherwise nextScreen runs at once. onDestroy clears that
 * handler, so leaving during the wait does not launch the next screen, and onResume and onPause
 * report app activation to Facebook's AppEventsLogger.
 */
package com.zaltedor.antivirus.security.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;
import com.zaltedor.antivirus.security.android.preferences.AppPrefs;

public class SplashScreenActivity extends FragmentActivity  {

    private TextView tv_tittletop, tv_tittlebottom, tv_descriptionbottom;
    private InterstitialAd interstitialAds;
    private boolean interstitialAdEnable = false;
    private FirebaseAnalytics mFirebaseAnalytics;//Declaring FireBase Analytics.
    /**
     * A single handler holds the delayed move, so onDestroy can cancel it with
     * removeCallbacksAndMessages(null).
     */
    private final Handler nextScreenHandler = new Handler();

    /**
     * Toggles tv_splash_loading once a second; each round starts a sleeper thread whose posted
     * toggle schedules the next round, stopping once isFinishing() is true.
     */
    private void blink() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long l = 1000;
                try {
                    Thread.sleep(l);
                } catch (Exception e) {
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing())
                            return;
                        TextView txt = (TextView) findViewById(R.id.tv_splash_loading);
                        if(txt.getVisibility() == View.VISIBLE)
                            txt.setVisibility(View.INVISIBLE);
                        else
                            txt.setVisibility(View.VISIBLE);
                        blink();
                    }
                });
            }
        }).start();
    }

    @Override

    public void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        // Ad loading starts before the layout is even set, so the load has the whole 8000 ms wait
        // to complete.
        initInterstitialAds();
        setContentView(R.layout.activity_splash);

        tv_tittletop = (TextView) findViewById(R.id.tv_app_title_top);
        tv_tittlebottom = (TextView) findViewById(R.id.tv_app_title_bottom);
        tv_descriptionbottom = (TextView) findViewById(R.id.tv_splash_description);
        // createFromAsset throws at runtime if the font file is missing from assets.
        Typeface rockwellBoldFont = Typeface.createFromAsset(getAssets(), "fonts/rockwell_bold.ttf");
        tv_tittletop.setTypeface(rockwellBoldFont, Typeface.BOLD);
        tv_tittlebottom.setTypeface(rockwellBoldFont, Typeface.NORMAL);
        Typeface rwRegularFont = Typeface.createFromAsset(getAssets(), "fonts/rockwell_regular.ttf");
        tv_descriptionbottom.setTypeface(rwRegularFont, Typeface.NORMAL);

        MetricsUtility.createMetrics(this);
        configureAnalytics();

        goNext();
    }

    /** Configured FireBase Analytics. */
    private void configureAnalytics() {
        AppPrefs.getInstance(SplashScreenActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Log the screen view event.
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("SplashScreenActivity screen", params);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onPause()
     */

    @Override

    public void onPause() {
        super.onPause();
        // Facebook Analytics.
        AppEventsLogger.deactivateApp(this);
    }


    /*
    * (non-Javadoc)
    *
    * @see android.support.v4.app.FragmentActivity#onResume()
    */

    @Override

    protected void onResume() {
        super.onResume();
        // Facebook Analytics.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the wait cancels the move to the next screen.
        nextScreenHandler.removeCallbacksAndMessages(null);
    }


    private void goNext() {
        blink();
        // After 8000 ms the choice is made once; an ad that finishes loading later is never shown.
        nextScreenHandler.postDelayed(new Runnable() {
            public void run() {
                // isLoaded() is still false after a failed load, so that case falls through to
                // nextScreen.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                } else
                    nextScreen();
            }
        }, 8000);
    }

    private void nextScreen() {
        // Metrics.
        MetricsUtility.setActivityJump(true, this);

        // Send to main activity.
        Intent intent = new Intent(this, MainActivity.class);
        // finish() below removes the splash, so pressing back from MainActivity does not return
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Must follow startActivity to apply these slide animations to this transition.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.push_left_out);
        finish();
    }

    private void initInterstitialAds() {
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adr = adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
                .build();
        // Metrics.
        MetricsUtility.onLoadInterstitialAd(this);
        interstitialAds.loadAd(adr);
        // The listener is attached right after loadAd; the first callback it receives drives the
        // flow below.
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                // Metrics.
                MetricsUtility.onCloseInterstitialAd(SplashScreenActivity.this);
                // When an ad was shown, moving on waits for the user to close it.
                nextScreen();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
            public void onAdLeftApplication() {
                MetricsUtility.onLeftAplicationInterstitialAd(SplashScreenActivity.this);
            }
        });
    }
}
