package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads SDK, which no registry serves. The ad service is not rebuilt:
 * starting it does nothing.
 */
public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
