// Stand-in for Audience Network's InterstitialAd: loads locally (no network); showing it is displayed
// and dismissed at once without showing anything.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener = null;
    private boolean loaded = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored; the real ad uses it to open its full-screen activity.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!AudienceNetworkAds.isInitialized()) {
                    loaded = false;
                    if (adListener != null)
                        adListener.onError(InterstitialAd.this, new AdError("Audience Network SDK is not initialized"));
                } else if (placementId == null || placementId.isEmpty()) {
                    loaded = false;
                    if (adListener != null)
                        adListener.onError(InterstitialAd.this, new AdError("Invalid placement id"));
                } else {
                    loaded = true;
                    if (adListener != null)
                        adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * An unloaded ad is silently skipped; Audience Network's show() instead returns false.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
