/*
 * Lets the user answer two yes/no consent questions, one stored through setRFB and one through
 * setJustTag, or accept both at once. On open, each Yes is checked from the stored value, and a No
 * is checked only when that value is false and getLastDecision is at least 2. Saving needs an
 * answer in both groups before anything is written.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.Utils.PrivacyPolicy;

public class PrivacyPolicyAdvanced extends AppCompatActivity {
	RadioButton rbRFBYes;
	RadioButton rbRFBNo;
	RadioButton rbJTYes;
	RadioButton rbJTNo;
	/**
	 * True only when the last recorded decision was exactly 1; only then are analytics events
	 * sent.
	 */
	private boolean prevVersionAccepted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy_advanced);

		prevVersionAccepted = PrivacyPolicy.getLastDecision(this) == 1;

		rbRFBYes = findViewById(R.id.PPRFBYes);
		rbRFBNo = findViewById(R.id.PPRFBNo);
		rbJTYes = findViewById(R.id.PPJustTagYes);
		rbJTNo = findViewById(R.id.PPJustTagNo);

		if (PrivacyPolicy.getJustTag(this)) rbJTYes.setChecked(true);
			else if(PrivacyPolicy.getLastDecision(this) >= 2)  rbJTNo.setChecked(true);
		if (PrivacyPolicy.getRFB(this)) rbRFBYes.setChecked(true);
			else if(PrivacyPolicy.getLastDecision(this) >= 2)  rbRFBNo.setChecked(true);
	}

	/**
	 * Records a decision and sets both consents to true without reading the radio buttons.
	 */
	public void allClicked(View view) {
		if(prevVersionAccepted) Firebase.event("PPUpdateAdvAll");
		PrivacyPolicy.decide(this);
		PrivacyPolicy.setRFB(this,true );
		PrivacyPolicy.setJustTag(this,true );
		finish();
	}

	public void saveClicked(View view) {
		// Both groups are checked before returning, so every unanswered group turns red at once
		// and answered ones go back to black.
		boolean err = false;

		boolean rbRFBYesC = rbRFBYes.isChecked();
		boolean rbRFBNoC = rbRFBNo.isChecked();
		boolean rbJTYesC = rbJTYes.isChecked();
		boolean rbJTNoC = rbJTNo.isChecked();

		if( !rbRFBYesC && !rbRFBNoC) {
			rbRFBYes.setTextColor(Color.RED);
			rbRFBNo.setTextColor(Color.RED);
			err = true;
		}
		else {
			rbRFBYes.setTextColor(Color.BLACK);
			rbRFBNo.setTextColor(Color.BLACK);
		}

		if( !rbJTYesC && !rbJTNoC) {
			rbJTYes.setTextColor(Color.RED);
			rbJTNo.setTextColor(Color.RED);
			err = true;
		}
		else {
			rbJTYes.setTextColor(Color.BLACK);
			rbJTNo.setTextColor(Color.BLACK);
		}

		if(err) return;

		// decide runs before the two values are stored, the same order allClicked uses.
		PrivacyPolicy.decide(this);
		PrivacyPolicy.setJustTag(this, rbJTYesC );
		PrivacyPolicy.setRFB(this, rbRFBYesC );

		if(prevVersionAccepted) {
			Firebase.report("PPUpdateAdvJustTag", rbJTYesC);
			Firebase.report("PPUpdateAdvRFB", rbRFBYesC);
		}
		finish();
	}
}
