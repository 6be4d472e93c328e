/*
 * Shows the ranking list and lets the user pick its period, open a player's details, read the
 * rules or sign out. Rank data lives in Krasnalove.game. This screen asks it for a rank and gets
 * the result through rankUpdated while it is registered as listener between onResume and onPause.
 * The chosen period is kept in the "prefs" file under "period" and restored on create. Changing it
 * clears the list and, once creation is done, requests a new rank. Import checks also start in
 * onResume and report back through ServerReponseReceived.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Rank.Game;
import com.synetro.krasnalewewroclawiu.Rank.RankAdapter;
import com.synetro.krasnalewewroclawiu.Rank.RankItemData;
import com.synetro.krasnalewewroclawiu.URLOpener;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.communication.ServerResponseReceiver;

import java.util.ArrayList;
import java.util.Locale;

import lib.kingja.switchbutton.SwitchMultiButton;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RankActivity extends HomeUpActivity implements
        RankAdapter.RankOnClickHandler,
        GoogleApiClient.OnConnectionFailedListener,
        ServerResponseReceiver,
        Game.rankListener {

    RecyclerView mRankRecycleView;
    RankAdapter adapter;
    GoogleApiClient mGoogleApiClient;
    ProgressBar progressBar;
    /**
     * Becomes true only at the end of onCreate, so setPeriod does not request a rank while the
     * saved tab is being restored; onResume requests it afterwards.
     */
    boolean created = false;
    private LinearLayoutManager lm;
    Handler mHandler = null;
    /**
     * Cleared when a player row is opened, so coming back from the details screen keeps the
     * current list instead of fetching it again; onResume sets it back to true after checking it.
     */
    boolean rankUpdate = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        Log.d("RankScreen", "Create");
        mHandler = new Handler();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mRankRecycleView = (RecyclerView) findViewById(R.id.m_recycler_rank);
        progressBar = (ProgressBar) findViewById(R.id.ranking_progress_bar);

        lm = new LinearLayoutManager(this);
        lm.setReverseLayout(false);
        mRankRecycleView.setLayoutManager(lm);
        mRankRecycleView.setHasFixedSize(true);
        adapter = new RankAdapter(this, this);
        mRankRecycleView.setAdapter(adapter);
        // Starts with an empty list, which updateUI fills only when the user is logged in.
        adapter.setData(null);

        updateUI();

        SwitchMultiButton sw = (SwitchMultiButton) findViewById(R.id.period);


        // Tabs 0 to 3 map to "1w", "1m", "1y" and "all", and any other position also gives "all".
        sw.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                switch (position) {
                    case 0:
                        setPeriod("1w");
                        break;
                    case 1:
                        setPeriod("1m");
                        break;
                    case 2:
                        setPeriod("1y");
                        break;
                    default:
                        setPeriod("all");
                        break;
                }
                progressBar.setVisibility(View.VISIBLE);
                // The list is emptied and the spinner shown until rankUpdated brings the new data.
                adapter.clear();
            }
        });

        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);
        String period = preferences.getString("period", "all");
        // Any stored value other than the three short periods, including the default "all",
        // selects the last tab.
        if (period.equals("1w")) sw.setSelectedTab(0);
        else if (period.equals("1m")) sw.setSelectedTab(1);
        else if (period.equals("1y")) sw.setSelectedTab(2);
        else sw.setSelectedTab(3);

        progressBar.setVisibility(View.VISIBLE);
        created = true;
    }

    private void setPeriod(String period) {
        SharedPreferences.Editor edit = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        edit.putString("period", period);
        // commit writes the value synchronously before getRank is requested.
        edit.commit();
        if (created) Krasnalove.game.getRank();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Krasnalove.game.checkImports(this);
        // The listener is detached in onPause, so rankUpdated arrives only while this screen is in
        // front.
        Krasnalove.game.attachRankListener(this);
        if (rankUpdate)
            Krasnalove.game.getRank();
        rankUpdate=true;
        Krasnalove.game.updateABText(this);
        Log.i("game","Rank resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Krasnalove.game.detachRankListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void logoutClicked(MenuItem item) {
        signOut();
    }

    private void signOut() {
        FirebaseAuth.getInstance().signOut();
        // Firebase sign-out happens first. The stored login state is reset and the screen closed
        // only when Google sign-out reports success.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                status -> {
                    if (status.isSuccess()) {
                        Krasnalove.game.setLoggedIn(false);
                        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("login_status", 0);
                        edit.apply();
                        finish();
                    }
                });
    }

    void updateUI() {
        if (Krasnalove.game.getLoggedIn()) {
            adapter.setData(Krasnalove.game.rankData);
            // The spinner stays visible while rank data is still null.
            if (Krasnalove.game.rankData != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }

    public void rulesClick(View view) {
        Firebase.event("Rules");

        // Polish locales open the link from the remote config key "rulesLink", and every other
        // language gets the built-in RulesActivity.
        String lan = Locale.getDefault().getLanguage().toLowerCase();
        if (lan.equals("pl")) {
            URLOpener.open(Firebase.getConfigString("rulesLink"), this);
        } else {
            Intent intent = new Intent(this, RulesActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(RankItemData data) {
        rankUpdate=false;
        Intent intent = new Intent(this, UserDetails.class);
        intent.putExtra("name", data.name);
        intent.putExtra("gId", data.id);
        intent.putExtra("points",data.points);
        intent.putExtra("place", data.place_no);
        intent.putExtra("event", 0);
        startActivity(intent);
    }

    @Override
    public void ServerReponseReceived(String result, int id) {
        ArrayList<Integer> list = new ArrayList<>();

        Log.i("game", "response for check Imports " + Krasnalove.androidId + " : " + result);
        try {
            JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
            int imported = json.getInt("imported");
            // When at least one item was imported, the rank is refreshed at once and
            // ImportActivity opens 2000 ms later through mHandler.
            if (imported > 0) {
                Krasnalove.game.getRank();
                Runnable r = () -> {
                    Intent intent = new Intent(RankActivity.this, ImportActivity.class);
                    intent.putIntegerArrayListExtra("data", list);
                    startActivity(intent);
                };
                mHandler.postDelayed(r, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Krasnalove.game.updateABText(this);
    }

    @Override
    public void rankUpdated() {
        if (Krasnalove.game.rankData != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        adapter.setData(Krasnalove.game.rankData);

        Krasnalove.game.updateABText(this);

        scrollToMyPlace();
    }

    private void scrollToMyPlace() {
        int pos = Krasnalove.game.place;
        // Scrolls so that the user's place sits about eight rows down: place 20 scrolls to
        // position 12, and places below 8 scroll to the top.
        lm.scrollToPosition(Math.max(pos - 8,0));
    }

    public void upClick(View view) {
        lm.scrollToPosition(0);
    }
}
