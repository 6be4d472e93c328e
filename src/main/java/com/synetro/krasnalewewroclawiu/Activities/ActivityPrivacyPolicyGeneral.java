/*
 * Shows the first privacy choice screen, which Back cannot dismiss. The user either accepts
 * everything here or moves on to the advanced settings screen.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.URLOpener;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.Utils.PrivacyPolicy;

public class ActivityPrivacyPolicyGeneral extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_general);
        Firebase.event("PrivacyPolicyShow");
    }

    public void AllClicked(View view)
    {
        // Records that a decision was made, then turns both consent flags on before closing.
        PrivacyPolicy.decide(this);
        PrivacyPolicy.setJustTag(this, true);
        PrivacyPolicy.setRFB(this, true);
        Firebase.event("PPAll");
        finish();
    }

    public void AdvancedClicked(View view)
    {
        Firebase.event("PPAdv");
        startActivity(new Intent(ActivityPrivacyPolicyGeneral.this, PrivacyPolicyAdvanced.class));
        // Finishing here means Back from the advanced screen does not return to this one.
        finish();
    }

    public void PolicyLinkClicked(View view)
    {
        URLOpener.open(getString(R.string.privacy_policy_url), this);
    }

    // Back is blocked until the user makes a privacy decision
    @Override
    public void onBackPressed() {
    }
}
