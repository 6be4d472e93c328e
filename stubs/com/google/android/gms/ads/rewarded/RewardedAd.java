package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for Google Mobile Ads' RewardedAd: the ads service is absent here. Every load gives an
 * ad; showing it plays nothing, reports it shown, grants the reward and reports it closed, as a
 * user who watches to the end. An ad shows once; showing it again fails.
 */
public class RewardedAd {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown = false;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        handler.post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                handler.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown.")));
            }
            return;
        }
        shown = true;
        handler.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            listener.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
