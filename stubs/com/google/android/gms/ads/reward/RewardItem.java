// Stand-in for AdMob's RewardItem: the reward of a watched rewarded video (the stand-in never grants one).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
