package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network interstitial listener, with the callbacks under the
 * names that the activities implement. The stand-in ads never call them.
 */
public interface InterstitialAdListener {

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void onError(Ad ad, AdError adError);

    void onInterstitialDismissed(Ad ad);
}
