/*
 * Callbacks the interstitial manager fires when an ad is shown, closed or opened, or fails to
 * load.
 */
package app.ads;

public interface AdEventListener {
    public void onAdShown();
    public void onAdClosed();
    public void onAdOpened();
    public void onAdFailed();
}
