/*
 * Stand-in for the AdMob SDK's entry point, which no registry here serves: initialising it does
 * nothing and reaches no network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike AdMob, which starts its SDK here.
     */
    public static void initialize(Context context, String appId) {
    }
}
