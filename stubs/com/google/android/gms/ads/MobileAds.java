package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads entry point: initialising does nothing.
 */
public class MobileAds {

    /**
     * The application ID is ignored here; the real SDK initialises with it.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
