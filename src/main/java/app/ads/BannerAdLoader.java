/*
 * Loads one banner ad as soon as it is constructed, from AdMob or Audience Network depending on
 * the numeric ad type, and puts it on screen when it loads. Each load failure goes through
 * retryAd, which tries a type twice before stepping to the next, so a failing loader walks up the
 * types until one loads or the range ends. A load from either network ends in showAd, which either
 * reveals the parent of a view the caller attached itself or swaps the ad into a given container.
 * Creating and showing are both skipped while BillingManager reports access or
 * InterstitialAdManager reports a first launch; before InterstitialAdManager.init runs,
 * isFirstLaunch reads false, so only the access check applies.
 */
package app.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.billing.BillingManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class BannerAdLoader extends com.google.android.gms.ads.AdListener implements AdListener {

    /**
     * Selects network and size: 1, 3 and 4 are AdMob, 2, 5 and 6 are Audience Network, and it
     * rises by one after every second failure.
     */
    int adType = 0;
    /**
     * Failures of the current type so far; reset to 0 when the type advances.
     */
    int retryCount;
    Context context;
    View adView = null;
    View adContainer = null;
    /**
     * When true, showAd in container mode leaves adView's visibility as it is.
     */
    boolean keepViewVisible = false;
    /**
     * Set once an ad has been shown and never cleared.
     */
    boolean isLoaded = false;
    /**
     * Fixed at construction, so a loader started at type 4 stops after type 5 instead of type 6.
     */
    boolean isSmallType;
    /**
     * currentAdView is the ad on screen; newAdView is the one most recently created and becomes
     * current when showAd runs.
     */
    View currentAdView = null;
    View newAdView = null;

    /**
     * Self-attached mode: the caller adds getDisplayView() to its layout, and the null adView
     * selects the parent-reveal branch of showAd.
     */
    public BannerAdLoader(Context context, int adType){
        this.context = context;
        this.adType = adType;
        retryCount = 0;
        isSmallType = adType == 4;
        createAd();
    }

    /**
     * Container mode: each loaded ad is placed into adContainer.
     */
    public BannerAdLoader(Context context, int adType, View adView, View adContainer, boolean keepViewVisible){
        this.context = context;
        this.adType = adType;
        this.adView = adView;
        this.adContainer = adContainer;
        this.keepViewVisible = keepViewVisible;
        retryCount = 0;
        isSmallType = adType == 4;
        createAd();
    }

    /**
     * Starts an asynchronous load whose result arrives at this object, the listener for both
     * networks.
     */
    private void createAd(){
        if(!BillingManager.getInstance().hasAccess() && !InterstitialAdManager.getInstance().isFirstLaunch()) {
            // Types 1, 3 and 4 use AdMob, the others Audience Network
            if (adType == 1 || adType == 3 || adType == 4) {
                com.google.android.gms.ads.AdView aview = new com.google.android.gms.ads.AdView(context);
                aview.setAdSize(getAdSize());
                aview.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
                aview.setAdListener(this);
                aview.loadAd(new AdRequest.Builder().build());
                newAdView = aview;
            } else {
                // Audience Network banners take a placement id and a height, both chosen by type.
                AdView aview = new AdView(context, getPlacementId(), getBannerSize());
                aview.setAdListener(this);
                aview.loadAd();
                newAdView = aview;
            }
            Log.d("CREATEAD", String.valueOf(adType));
        }
    }

    // After the second failure of a type, move on to the next type
    private void retryAd(){
        // Trace from type 1: first failure reloads type 1; the second pushes the count past 1,
        // resets it to 0 and loads type 2; and so on.
        retryCount ++;
        if(retryCount > 1) {
            retryCount = 0;
            adType++;
        }
        // Past the last type nothing is created and the loader stops; a type-4 start tries 4, 4,
        // 5, 5.
        if((!isSmallType && adType <= 6) || (isSmallType && adType <= 5))
            createAd();
    }

    private com.google.android.gms.ads.AdSize getAdSize(){
        switch(adType){
            // Types 1 and 3 have their own AdMob sizes, and every other AdMob type uses AdSize.SMART_BANNER.
            case 1 : return com.google.android.gms.ads.AdSize.BANNER;
            case 3 : return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        }
        return com.google.android.gms.ads.AdSize.SMART_BANNER;
    }

    /**
     * Only type 2 has its own placement; types 5 and 6 share the banner placement and differ only
     * in height.
     */
    private String getPlacementId(){
        switch(adType){
            case 2 : return "YOUR_FAN_RECTANGLE_PLACEMENT_ID";
        }
        return "YOUR_FAN_BANNER_PLACEMENT_ID";
    }

    private AdSize getBannerSize(){
        switch(adType){
            case 2 : return AdSize.RECTANGLE_HEIGHT_250;
            case 6 : return AdSize.BANNER_HEIGHT_90;
        }
        return AdSize.BANNER_HEIGHT_50;
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad(int i) {

        // AdMob failure path; the error code is not used.
        retryAd();
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLoaded() {
        showAd();
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

        Log.d("FANERROR", adError.getErrorMessage());
        // Audience Network failures log the message and retry the same way as AdMob ones.
        retryAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        showAd();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Repeats createAd's check, so an ad that finishes loading after access is granted is not
     * displayed.
     */
    private void showAd(){
        if(!BillingManager.getInstance().hasAccess() && !InterstitialAdManager.getInstance().isFirstLaunch()) {
            isLoaded = true;
            if (adView == null) {
                // If newAdView already has a parent and nothing was shown yet, only that parent is
                // revealed; if it has no parent but the previous ad sits in one, it takes that
                // ad's place; otherwise the layout is untouched, though currentAdView is still
                // updated.
                if (newAdView.getParent() != null && currentAdView == null) {
                    ((ViewGroup) newAdView.getParent()).setVisibility(View.VISIBLE);
                } else if (newAdView.getParent() == null && currentAdView != null && currentAdView.getParent() != null) {
                    // Swap the previous ad view for the new one in the same parent
                    ViewGroup parent = (ViewGroup) currentAdView.getParent();
                    // Searches from the end and removes only the first match.
                    for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                        if (parent.getChildAt(i) == currentAdView) {
                            parent.removeViewAt(i);
                            break;
                        }
                    }
                    parent.addView(newAdView);
                    parent.setVisibility(View.VISIBLE);
                    newAdView.setVisibility(View.VISIBLE);
                }
            } else {
                // Removes the previous ad, of which there is none on the first load when
                // currentAdView is null, then appends the new one.
                ViewGroup parent = ((ViewGroup) adContainer);
                for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                    if (parent.getChildAt(i) == currentAdView) {
                        parent.removeViewAt(i);
                        break;
                    }
                }
                parent.addView(newAdView);
                if (!keepViewVisible) {
                    // adView is made visible only when keepViewVisible is false.
                    adView.setVisibility(View.VISIBLE);
                }
                newAdView.setVisibility(View.VISIBLE);
            }
            currentAdView = newAdView;
        }
    }

    public View getDisplayView(){
        // Self-attached mode returns the latest created view, which may still be loading, or null
        // if createAd was skipped; container mode returns the shown ad, null until the first load.
        return adView == null ? newAdView : currentAdView;
    }

    public boolean isShown(){
        return isLoaded;
    }
}
