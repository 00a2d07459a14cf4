/*
 * Builds and loads an interstitial ad for the app's ad unit, reporting load, close and
 * leaving-the-app events to MetricsUtility. The ad sits in a static field, so every AdsManager
 * shares the one most recently created by createAd, and getAd returns null until createAd has run.
 */
package com.zaltedor.antivirus.security.android.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rallenia.speed.tester.android.R;
import com.zaltedor.antivirus.security.android.metrics.MetricsUtility;

public class AdsManager {
    private final Context mContext;
    static InterstitialAd interstitialAds;

    public AdsManager(Context contexList) {
        mContext = contexList;
    }

    public void createAd() {
        interstitialAds = new InterstitialAd(mContext);
        interstitialAds.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The emulator and the listed device are registered as test devices, so requests from them
        // get test ads.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
        AdRequest adr = adRequestBuilder.build();
        // Counts the load attempt when the request is sent; onAdLoaded records nothing.
        MetricsUtility.onLoadInterstitialAd(mContext);
        interstitialAds.loadAd(adr);
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                MetricsUtility.onCloseInterstitialAd(mContext);
            }

            @Override
            public void onAdLeftApplication() {
                MetricsUtility.onLeftAplicationInterstitialAd(mContext);
            }
        });

    }

    public InterstitialAd getAd(){
        return interstitialAds;
    }
}
