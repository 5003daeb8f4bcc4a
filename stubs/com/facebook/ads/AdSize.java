package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network banner sizes, under the name the activities use.
 */
public class AdSize {

    public static final AdSize c = new AdSize();
}
