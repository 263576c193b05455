package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's interstitial listener, under the name its callers use: loaded a(),
 * failed a(int), opened b(), closed c(), left the app d().
 */
public class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
