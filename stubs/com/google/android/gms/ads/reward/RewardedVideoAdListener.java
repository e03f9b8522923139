// Stand-in for AdMob's RewardedVideoAdListener (obfuscated callback names as the app calls them).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    // video ad loaded
    void H();

    // video ad closed
    void O();

    // video started
    void P();

    // video ad opened
    void S();

    // left application
    void j();

    void onRewardedVideoCompleted();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
