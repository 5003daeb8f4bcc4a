package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network interstitial: no ad ever loads, so isAdLoaded
 * answers false and show does nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    /**
     * The listener is dropped.
     */
    public void setAdListener(InterstitialAdListener adListener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
