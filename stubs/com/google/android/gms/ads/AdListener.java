// Stand-in for AdMob's AdListener: callbacks of a banner or interstitial, empty until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    // ad closed
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    // left application
    public void b() {
    }

    // ad opened
    public void c() {
    }

    // ad loaded
    public void d() {
    }

    // ad clicked
    public void e() {
    }

    // impression
    public void l() {
    }
}
