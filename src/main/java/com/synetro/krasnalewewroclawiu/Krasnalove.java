package com.synetro.krasnalewewroclawiu;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.Activities.RulesActivity;
import com.synetro.krasnalewewroclawiu.Rank.Game;
import com.synetro.krasnalewewroclawiu.Routes.Route;
import com.synetro.krasnalewewroclawiu.Utils.OnceTrue;
import com.synetro.krasnalewewroclawiu.communication.CheckUpdate;
import com.teltatix.sdk.TeltaTix;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The application: state shared by all screens, the sign-in, and what runs once per start (the
 * data update, the notification channel, the TeltaTix SDK).
 */
public class Krasnalove extends Application {
    private static final String TAG = "game";

    public static Krasnalove instance;
    public static Game game;
    public static POIs pois;
    /**
     * null until the main screen's map is ready.
     */
    public static GoogleMap map;
    /**
     * This device's id, sent as userId everywhere.
     */
    public static String androidId;
    public static Location myLoc;
    public static ArrayList<Route> routes;
    /**
     * routes by routeId.
     */
    public static SparseArray<Route> routesMap;
    /**
     * 0 means no route is shown.
     */
    public static int routeId;
    public static int bossId;
    /**
     * The push (FCM) registration token.
     */
    public static String firebaseToken;
    public static FirebaseUser firebaseUser;
    public static GoogleSignInOptions gso;
    public static GoogleApiClient mGoogleApiClient;
    public static boolean loginCalled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The shared state as a start finds it: no map, route, boss or signed-in user yet.
        map = null;
        myLoc = null;
        routes = new ArrayList<>();
        routesMap = new SparseArray<>();
        routeId = 0;
        bossId = 0;
        firebaseToken = null;
        firebaseUser = null;
        mGoogleApiClient = null;
        loginCalled = false;

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() < 5) {
            // No system id: one made on the first start and kept.
            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
            androidId = prefs.getString("androidId", UUID.randomUUID().toString());
            prefs.edit().putString("androidId", androidId).apply();
        }

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        game = new Game(this);
        pois = POIs.getInstance(this);

        new CheckUpdate(this).start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("new_poi",
                    getString(R.string.notification_new_dwarf_title), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        TeltaTix.initialize(this);
        JustTag.started = true;
    }

    public static String getPackageNam() {
        return instance.getPackageName();
    }

    public static void indexRoutes() {
        routesMap.clear();
        for (Route route : routes) routesMap.put(route.routeId, route);
    }

    public static boolean onRoute(int poiId, int routeId) {
        Route route = routesMap.get(routeId);
        return route != null && route.dwarfs.contains(poiId);
    }

    /**
     * Builds the sign-in client on the main screen and signs in silently when this device signed
     * in before.
     */
    public void login(MainActivity a) {
        loginCalled = true;
        mGoogleApiClient = new GoogleApiClient.Builder(a)
                .enableAutoManage(a, a)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // The map's event box and invitation read the events, signed in or not.
        game.getEvents();

        OptionalPendingResult<GoogleSignInResult> pending = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (pending.isDone()) {
            handleSignInResult(pending.get(), 0);
        } else {
            pending.setResultCallback(result -> handleSignInResult(result, 0));
        }
    }

    /**
     * A successful sign-in logs in at once (the callers read the state on the next line); the
     * Firebase user follows, then points, events and the registration with the server. The first
     * sign-in on this device shows the rules, leading on to the event being joined or the ranking.
     */
    public void handleSignInResult(GoogleSignInResult result, int eventId) {
        if (result == null || !result.isSuccess()) {
            Log.i(TAG, "sign in failed");
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        game.email = account.getEmail();
        game.displayName = account.getDisplayName();
        game.setLoggedIn(true);

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.i(TAG, "firebase sign in failed");
                        return;
                    }
                    firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    game.firebaseId = firebaseUser.getUid();
                    game.displayName = firebaseUser.getDisplayName();
                    Log.i(TAG, "firebase user " + game.firebaseId);
                    game.getMyPoints();
                    game.getEvents();
                    GToken.refresh();
                });

        if (new OnceTrue("rules_shown").get(this)) {
            Intent i = new Intent(this, RulesActivity.class);
            i.putExtra("eventId", eventId);
            i.putExtra("launch_rank", eventId == 0);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }
}
