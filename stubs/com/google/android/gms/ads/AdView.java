// Stand-in for AdMob's banner AdView: a real, empty View that "loads" locally (no network), takes its
// ad size and reports the load to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize = null;
    private String adUnitId = null;
    private AdListener adListener = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.isInitialized()) {
                    if (adListener != null)
                        adListener.onAdFailedToLoad(0);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                if (adSize.width > 0)
                    setMinimumWidth((int) (adSize.width * density));
                // For SMART_BANNER this gives 50 dp on every screen, whereas the real smart banner
                // is 32, 50 or 90 dp tall depending on the screen height.
                setMinimumHeight((int) (adSize.height * density));
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }
}
