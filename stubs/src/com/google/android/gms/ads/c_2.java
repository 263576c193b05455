package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's interstitial request, under the name its callers use; its builder
 * a_2 builds it with a().
 */
public class c_2 {
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
