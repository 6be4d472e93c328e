/*
 * Runs a Google sign-in flow and returns a result to its caller. The button opens the sign-in
 * screen, and the returned result is handed to the application object together with the eventId
 * from the launching intent. The activity then finishes with RESULT_OK if the game now reports a
 * logged-in player and RESULT_CANCELED otherwise.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;

public class LoginActivity extends AppCompatActivity
		implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
	GoogleApiClient mGoogleApiClient;

	/**
	 * Request code that ties the sign-in screen's result back to onActivityResult; results with
	 * any other code are ignored there.
	 */
	private static final int RC_SIGN_IN = 12312;

	public ProgressBar progressBar;
	public SignInButton loginButton;
	/**
	 * Read from the launching intent's "eventId" extra, 0 when absent, and only passed on to
	 * handleSignInResult.
	 */
	int eventId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		progressBar = (ProgressBar) this.findViewById(R.id.pbMain);
		loginButton = (SignInButton)(findViewById(R.id.sign_in_button));

		Intent intent = getIntent();
		eventId = intent.getIntExtra("eventId", 0);

		findViewById(R.id.sign_in_button).setOnClickListener(this);
		Log.i("game", "login - create new googleApiClient");
		// enableAutoManage binds the client's connect and disconnect to this activity's lifecycle
		// and routes failures to onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, Krasnalove.gso)
				.build();
	}

	@Override
	protected void onDestroy() { super.onDestroy(); }

	/**
	 * Progress is shown and the button disabled so a second sign-in cannot start while one is
	 * pending.
	 */
	private void signIn() {
		progressBar.setVisibility(View.VISIBLE);
		loginButton.setEnabled(false);

		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("game", "login.java - on activity result");
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			((Krasnalove) this.getApplication()).handleSignInResult(result, eventId);
			progressBar.setVisibility(View.INVISIBLE);
			loginButton.setEnabled(true);

			Intent intent = new Intent();
			// The outcome comes from the game state after handling, not from the sign-in result
			// itself.
			if(Krasnalove.game.getLoggedIn()) setResult(Activity.RESULT_OK, intent);
			else setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sign_in_button:
				signIn();
				break;
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.i("game", "loginactivity - connection failed");
	}
}
