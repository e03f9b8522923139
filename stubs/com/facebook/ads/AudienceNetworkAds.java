// Stand-in for Audience Network's AudienceNetworkAds: SDK initialisation. Nothing is fetched from any
// ad server; ads load locally and show nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
