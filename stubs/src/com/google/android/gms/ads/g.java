package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial ad, under the name its callers use. The ad service is not
 * rebuilt: no ad ever loads, so a() answers false and b() shows nothing.
 */
public class g {
    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c_2 request) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }

    public void a(a_2 listener) {
    }
}
