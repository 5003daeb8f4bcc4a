package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network interstitial listener. The stand-in ads never call it.
 */
public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onError(Ad ad, AdError adError);

    void onInterstitialDismissed(Ad ad);
}
