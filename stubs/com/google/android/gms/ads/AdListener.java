package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, with the callbacks under the names that the
 * activities override. The stand-in ads never call them.
 */
public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void d() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
