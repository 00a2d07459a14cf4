/*
 * Stand-in for Google Mobile Ads' AdListener (the SDK is not served here).
 * No ad is ever loaded, so none of these callbacks is called by the stand-ins.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
