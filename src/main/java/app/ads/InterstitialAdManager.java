/*
 * Keeps a single shared instance that manages full-screen ads: an AdMob rewarded video, an AdMob
 * interstitial and an Audience Network interstitial. init must run first, since until then all
 * three ad objects are null and both showAd and reloadAd do nothing. Loading follows a fallback
 * chain: reloadAd starts with the rewarded video, whose failure loads the AdMob interstitial,
 * whose failure loads the Audience Network one. showAd plays whichever is loaded in that same
 * order, and closing any of them reloads the chain and tells the listener. init also records a
 * first launch in BillingPrefs, which shifts the show counter and which BannerAdLoader reads.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import app.billing.BillingManager;
import app.billing.BillingPrefs;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class InterstitialAdManager extends BaseAdManager  implements RewardedVideoAdListener {

    private static InterstitialAdManager instance = null;
    private RewardedVideoAd rewardedVideoAd = null;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
    private InterstitialAd audienceInterstitial = null;
    /**
     * showAdIfDue shows when this is 0, then counts it up and wraps 5 to 0; starting at 5, the
     * second call is the first to show.
     */
    private int showCounter = 5;
    private boolean showWhenLoaded = false;
    /**
     * Set by init when the stored first_ads value is not 1; false before init.
     */
    private boolean isFirstLaunch = false;

    public static InterstitialAdManager getInstance(){
        if(instance == null)
            instance = new InterstitialAdManager();
        return instance;
    }

    private void loadAudienceAd(){
        audienceInterstitial.loadAd();
    }

    private void loadAdMobInterstitial(){
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    private void loadRewardedVideo() {
        rewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

        // Reloads before notifying, so the next ad is already requested when the listener runs.
        reloadAd();
        if(listener != null)
            listener.onAdClosed();
    }

    @Override
    public void onRewardedVideoStarted() {

    }


    @Override
    public void onRewardedVideoAdOpened() {

        if(listener != null)
            listener.onAdOpened();
    }

    @Override
    public int reloadAd() {

        // Only the first non-null object is reloaded, which after init is the rewarded video; the
        // others load only through the failure chain. Returns 1 even when nothing is set up.
        super.reloadAd();
        // Reload from the first available network
        if(rewardedVideoAd != null)
            loadRewardedVideo();
        else if(adMobInterstitial != null)
            loadAdMobInterstitial();
        else if(audienceInterstitial != null)
            loadAudienceAd();
        return 1;
    }

    // Shows an ad on every fifth call
    public void showAdIfDue(Activity activity){
        // Checks before incrementing, so the call that finds 0 shows and leaves the counter at 1.
        if(showCounter == 0)
            showAd(activity);
        showCounter ++;
        if(showCounter >= 5)
            showCounter = 0;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Both SDKs are initialized before any ad object is created below.
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        AudienceNetworkAds.initialize(context);
        // Writing 1 right away makes every later init see a normal launch.
        isFirstLaunch = BillingPrefs.getInt(context, "first_ads") != 1;
        if(isFirstLaunch){
            // Trace: calls one to four raise the counter from 1 to 5, which wraps to 0, so the
            // fifth call shows.
            showCounter = 1;
            BillingPrefs.putInt(context, "first_ads", 1);
        }
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // This manager receives the rewarded-video callbacks, including onRewarded and the failure
        // that falls back to the AdMob interstitial.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if(listener != null)
                    listener.onAdClosed();
                reloadAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if(listener != null)
                    listener.onAdFailed();
                // Falls back to the Audience Network interstitial after reporting the failure.
                loadAudienceAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                if(showWhenLoaded){
                    // The flag is cleared before show, so one pending request shows at most one
                    // ad.
                    showWhenLoaded = false;
                    adMobInterstitial.show();
                }
            }

            @Override
            public void onAdClicked() {

            }
        });

        audienceInterstitial = new InterstitialAd(context, "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");
        audienceInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // audienceLoaded keeps the result of the last Audience Network load.
                audienceLoaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                audienceLoaded = true;
                if(showWhenLoaded){
                    showWhenLoaded = false;
                    audienceInterstitial.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Notifies first and then reloads from the start of the chain, like the AdMob
                // close.
                if(listener != null)
                    listener.onAdClosed();
                reloadAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The listener hears onAdShown only when the reward is granted, not when the video starts.
        if(listener != null)
            listener.onAdShown();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

        if(listener != null)
            listener.onAdFailed();
        // Rewarded-video failure falls back to the AdMob interstitial.
        loadAdMobInterstitial();
    }

    public void showAd(Activity activity) {
        // Nothing is shown or loaded while BillingManager reports access; first launch is not
        // checked here.
        if (!BillingManager.getInstance().hasAccess()) {
            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()){
                rewardedVideoAd.show();
            }
            else {
                // Tries AdMob, then Audience Network; if neither is loaded, reloadAd restarts the
                // chain so a later call may find an ad ready.
                if(adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                }
                else if (audienceInterstitial != null && audienceInterstitial.isAdLoaded()) {
                    audienceInterstitial.show();
                } else
                    reloadAd();
            }
        }
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }
}
