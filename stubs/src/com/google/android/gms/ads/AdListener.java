package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner listener: loaded a(), opened b(), closed c(), left the app d().
 */
public class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
