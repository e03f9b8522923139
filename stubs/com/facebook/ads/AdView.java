// Stand-in for Audience Network's banner AdView: a real, empty View that "loads" locally (no network),
// takes its banner height and reports the load to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener = null;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (!AudienceNetworkAds.isInitialized()) {
                    adListener.onError(AdView.this, new AdError("Audience Network SDK is not initialized"));
                } else if (placementId == null || placementId.isEmpty()) {
                    adListener.onError(AdView.this, new AdError("Invalid placement id"));
                } else {
                    setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }
}
