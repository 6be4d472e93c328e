/*
 * Shows the get-coins screen from activity_get_coins under the home-up bar; onCreate only sets
 * that layout.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.os.Bundle;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.synetro.krasnalewewroclawiu.R;

public class GetCoinsActivity extends HomeUpActivity {

    private RewardedAd mRewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coins);
    }

}
