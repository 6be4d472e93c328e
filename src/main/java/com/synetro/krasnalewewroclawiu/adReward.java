/*
 * Manages a single preloaded rewarded ad kept in a static field. init starts an asynchronous load
 * that stores the ad, or null on failure, and ready reports whether one is waiting. show attaches
 * analytics callbacks and displays the ad. Both dismissal and an earned reward clear the field and
 * call init to preload the next ad. An earned reward adds a remote-config number of meters to
 * MyDetector.extra_meters, refreshes the activity, and reports the grant to the server's
 * add_meters.php with the device id and, when known, the location.
 */
package com.synetro.krasnalewewroclawiu;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.synetro.krasnalewewroclawiu.Activities.DetectorActivity;
import com.synetro.krasnalewewroclawiu.Utils.AdRequestBuilder;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;

import org.json.JSONException;

public class adReward {

    /**
     * Shared by the load callbacks and show; null means no ad is ready to display.
     */
    public static RewardedAd rewardedAd = null;

    public static boolean ready(){
        return rewardedAd != null;
    }

    public static void init(Context context) {

        // The load is asynchronous, so the field stays at its previous value until one of the
        // callbacks runs.
        RewardedAd.load(context, "YOUR_REWARDED_AD_UNIT_ID", new AdRequestBuilder().getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("reward", loadAdError.getMessage());
                rewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                Log.d("reward", "Ad was loaded.");
            }
        });
    }

    public static void show(DetectorActivity activity) {
        RewardedAd ad = rewardedAd;
        // With no loaded ad the call does nothing, so callers can check ready first to decide
        // whether to offer the reward.
        if (ad == null) {
            return;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("reward", "Ad was shown.");
                Firebase.event("reward_show");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("reward", "Ad failed to show.");
                Firebase.event("reward_failed");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Firebase.event("reward_dismissed");
                Log.d("reward", "Ad was dismissed.");
                // Cleared before reloading so that ready reports false until the next load
                // succeeds.
                rewardedAd = null;
                init(activity);

            }
        });
        RewardedAd self = rewardedAd;
        if (self != null) {
            self.show(activity, rewardItem -> {
                Firebase.event("reward_earned");
                Log.d("reward", "The user earned the reward.");
                // The reward size comes from remote config and is added to the static detector
                // counter before the view is refreshed.
                long reward = Firebase.getConfigLong("rewardMeters");
                MyDetector.extra_meters += reward;
                activity.refresh();
                APIRequest r = new APIRequest("add_meters.php");
                try{
                    r.put("meters", reward);
                    r.put("userId", Krasnalove.androidId);
                    r.put("source", "video");
                    // Coordinates are sent only when a current location exists; latitude goes in x
                    // and longitude in y.
                    if(Krasnalove.myLoc !=null){
                        r.put("x", Krasnalove.myLoc.getLatitude());
                        r.put("y", Krasnalove.myLoc.getLongitude());
                    }
                } catch (JSONException ignored) {}

                r.call();

                // The reward path also resets and reloads. An ad that pays out and is then
                // dismissed therefore calls init from both callbacks.
                rewardedAd = null;
                init(activity);
            });
        } else {
            Log.d("reward", "The rewarded ad wasn't ready yet.");
        }
    }
}
