package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (the ads service is absent here): the reward granted
 * for watching a rewarded ad. The app reads nothing from it; its own setting decides the reward.
 */
public class RewardItem {

    RewardItem() {
    }
}
