package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's listener: ad services are not rebuilt. It has only the three
 * callbacks the app overrides, and nothing here ever calls them.
 */
public abstract class AdListener {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
