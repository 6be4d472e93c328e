/*
 * Runs the app's main map screen. It places dwarf and route markers on a map, moves the camera,
 * and keeps a set of overlay boxes (dwarf info, report, route progress, event countdown, guest
 * prompt) in step with taps, location fixes and server replies. Every server reply comes through
 * ServerReponseReceived, which picks a handler by request id: routes, boss, swietlik position, or
 * rank details for any other id. State is shared through static fields on Krasnalove (map, pois,
 * game, routeId, myLoc) and on this class (selectedId, instance). A Handler drives two repeating
 * tasks: an event countdown every 10 seconds and a swietlik position poll every 40 seconds while
 * the screen is active. Each change to a box's visibility is followed by setMapPadding, so the
 * map's padding stays matched to the boxes on screen.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.android.material.snackbar.Snackbar;
import com.synetro.krasnalewewroclawiu.Boss.BossParser;
import com.synetro.krasnalewewroclawiu.Categories;
import com.synetro.krasnalewewroclawiu.FCM.FCMSubscriber;
import com.synetro.krasnalewewroclawiu.GToken;
import com.synetro.krasnalewewroclawiu.GoPremiumActivity;
import com.synetro.krasnalewewroclawiu.InfoMarker;
import com.synetro.krasnalewewroclawiu.JustTag;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.LocalInfo;
import com.synetro.krasnalewewroclawiu.POI;
import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.Permissions;
import com.synetro.krasnalewewroclawiu.Photo.PhotoTaken;
import com.synetro.krasnalewewroclawiu.Photos;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Rank.EventItemData;
import com.synetro.krasnalewewroclawiu.Rank.Game;
import com.synetro.krasnalewewroclawiu.Routes.Route;
import com.synetro.krasnalewewroclawiu.Routes.RoutesParser;
import com.synetro.krasnalewewroclawiu.Swietlik;
import com.synetro.krasnalewewroclawiu.URLOpener;
import com.synetro.krasnalewewroclawiu.Utils.Crashlitics;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.Utils.LocationChecker;
import com.synetro.krasnalewewroclawiu.Utils.MyDialog;
import com.synetro.krasnalewewroclawiu.Utils.OnceADay;
import com.synetro.krasnalewewroclawiu.Utils.OnceTrue;
import com.synetro.krasnalewewroclawiu.Utils.PrivacyPolicy;
import com.synetro.krasnalewewroclawiu.Utils.SettingsManager;
import com.synetro.krasnalewewroclawiu.Utils.Tip;
import com.synetro.krasnalewewroclawiu.adReward;
import com.synetro.krasnalewewroclawiu.communication.APIRegistrator;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;
import com.synetro.krasnalewewroclawiu.communication.ServerResponseReceiver;
import com.synetro.krasnalewewroclawiu.communication.newReport;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Besides being the activity, it serves as the listener for map readiness, sign-in connection
 * failure, server replies, preference changes, game rank and event updates, and location fixes.
 */
public class MainActivity extends AppCompatActivity
        implements
        OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener,
        ServerResponseReceiver,
        SharedPreferences.OnSharedPreferenceChangeListener,
		Game.rankListener,
		Game.eventsListener,
        LocationListener {

    /**
     * Created in onCreate on the main thread. It runs the event countdown, the swietlik poll and
     * the marker refresh that follows parsed rank data, so all of them touch views from that
     * thread.
     */
    Handler mHandler = null;
    /**
     * Shown only to logged-out users (set in onResume). Its height counts toward the bottom map
     * padding.
     */
    public View GameBox = null; // guest or rank
    private View EventBox = null;
    private View RouteBox = null;
    private View ReportBox = null;
	private View DwarfBox = null;
    /**
     * Holds a positive report id taken from a negated marker tag. A value of 0 means no report is
     * selected.
     */
    private int selectedReport;
	/**
	 * Marker of the report shown in ReportBox. reportRemove takes it off the map.
	 */
	private Marker reportMarker;
	/**
	 * Set in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static MainActivity instance;
	private View fabInfo;
	private View fabPhoto;

    /**
     * Set once an achievement dialog has been shown. From then on, checkAchievements returns at
     * once for this activity instance.
     */
    boolean any_shown_in_this_session = false;

    /**
     * Id of the selected dwarf or POI. A value of 0 means nothing is selected, and only positive
     * values are redrawn as the old selection. It is static, so it outlives a single activity
     * instance.
     */
    public static int selectedId = 0;
    private static final int RC_SIGN_IN = 9171;
    private static final int LOGIN_TO_RANK = 21231;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;
    private static final int MY_PERMISSIONS_REQUEST_PHOTO = 112;
    /**
     * Request ids passed to APIRequest come back in ServerReponseReceived and choose the handler
     * there. Any id other than the swietlik, boss or routes ids is handled as rank details.
     */
    private static final int REQEST_GET_ROUTES = 9981231;
    private static final int ID_GET_SWIETLIK = 9371231;
	private static final int ID_GET_BOSS_INFO = 9571231;

    /**
     * True from onResume to onPause. swietlikTask checks it and stops rescheduling once it is
     * false.
     */
    private static boolean active;

    /**
     * Dwarf id from the launching intent. onMapReady focuses on it, because focusOnPOI needs the
     * markers and the map to exist.
     */
    private int animateTo = 0;

    /**
     * Correction request built when a drag ends. It is sent only if the user confirms, and cleared
     * when the user declines.
     */
    APIRequest correct;
    /**
     * Only drag end is handled. Start and in-progress drag events are ignored.
     */
    GoogleMap.OnMarkerDragListener markerdraglistener = new GoogleMap.OnMarkerDragListener()
    {
        @Override
        public void onMarkerDragStart(Marker marker)
        {
        }

        @Override
        public void onMarkerDrag(Marker marker)
        {
        }

        @Override
        public void onMarkerDragEnd(Marker marker)
        {
            // The dropped position becomes a correction: latitude goes into "x" and longitude into
            // "y", together with the dwarf id and the device id. Nothing is sent here. The
            // dialog's Yes button triggers the call.
            LatLng newPosition = marker.getPosition();
            int id = Krasnalove.pois.getId(marker);
            correct = new APIRequest("correction.php");
            try {
                correct.put("dwarfId", id);
                correct.put("userId", Krasnalove.androidId);
                correct.put("x", newPosition.latitude);
                correct.put("y", newPosition.longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
            alertdialogbuilder.setTitle(getString(R.string.correct_pos));
            alertdialogbuilder.setMessage(R.string.correct_pos_question);
            alertdialogbuilder.setPositiveButton(R.string.yes, suggestCorrectionListener);
            alertdialogbuilder.setNegativeButton(R.string.no, suggestCorrectionListener);
            alertdialogbuilder.show();
        }
    };


    /**
     * Closes the "suggestion sent" confirmation dialog.
     */
    private final DialogInterface.OnClickListener suggestCorrectionSent = (dialog, which) -> dialog.cancel();
    /**
     * Yes sends the stored correction and then shows a confirmation. No closes the dialog and
     * drops the request. Neither branch moves the dragged marker back.
     */
    private final DialogInterface.OnClickListener suggestCorrectionListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    correct.call();
                    AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                    alertdialogbuilder.setTitle(R.string.confirmation);
                    alertdialogbuilder.setMessage(R.string.suggestion_sent);
                    alertdialogbuilder.setPositiveButton(android.R.string.ok, suggestCorrectionSent);
                    alertdialogbuilder.show();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    correct = null;
                    break;
            }
        }
    };
    GoogleMap.OnMarkerClickListener markerClick = new GoogleMap.OnMarkerClickListener()
    {

        @Override
        public boolean onMarkerClick(Marker marker)
        {
            int id;
			// Reads the marker tag as an int. A missing or non-int tag fails the cast or unboxing
			// and falls back to 0, which is handled as a dwarf marker.
			try {id = (int) marker.getTag();} catch (Exception e) { id = 0; }

            // Report markers carry negated report ids. For example, tag -42 selects report 42 and
            // leaves the dwarf selection untouched.
            if (id < 0) {
                selectedReport = -id; // it's not dwarf id, it's negative report id
                showReportData();
                reportMarker = marker;
            }
            else {
                hideReportData(); // if different marker is clicked
                Log.i("routes", "marker clicked");
                // The previous id is kept so both markers can be redrawn: the new one as selected,
                // the old one back to normal.
                int oldSelected = selectedId;

                // For dwarfs, the id comes from the pois lookup by marker, not from the tag.
                selectedId = Krasnalove.pois.getId(marker);

                infoMarker.fill(selectedId);
                showDwarfBox();

                // Runs after showDwarfBox, so the box's new visibility is included in the top
                // padding.
                setMapPadding();

				Log.i("routes", "update marker");
                Krasnalove.pois.updateMarker(Krasnalove.map, selectedId);
                if (oldSelected > 0 ) Krasnalove.pois.updateMarker(Krasnalove.map, oldSelected);
				Log.i("routes", "done");
            }

            // Returning false lets the map also run its default click handling for the marker.
            return false;
        }
    };
	/**
	 * Tapping empty map clears every selection: it hides both boxes, resets selectedId to 0 and
	 * redraws the marker that was selected.
	 */
	private final GoogleMap.OnMapClickListener mapClickEvent = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latLng) {
			hideReportData();
			hideDwarfBox();
			setMapPadding();
			int oldId = selectedId;
			selectedId = 0;
			if (oldId > 0) Krasnalove.pois.updateMarker(Krasnalove.map, oldId);
		}
	};
    /**
     * Fills the dwarf box views for a given id. It is built in onCreate around DwarfBox.
     */
    InfoMarker infoMarker;

    Runnable updateEventBoxTime = new Runnable() {
        @Override
        public void run() {
            // Shows the time between the current event's stop time and now. With no current event
            // (id 0), the text is left unchanged.
            TextView tv = (TextView) findViewById(R.id.event_time_to_end);
            int eid = Krasnalove.game.currentEvent;
            if ( eid != 0)
            {
                EventItemData ei = Krasnalove.game.getEvent(eid);
                // Current time in whole seconds as an int, the same unit timeBetween expects for
                // the event stop time.
                int nowSeconds = (int) (System.currentTimeMillis() / 1000L );
                tv.setText( timeBetween( ei.stop, nowSeconds ));
            }
            // Reschedules itself every 10 seconds whether or not an event is running, until onDestroy.
            mHandler.postDelayed(this,10000);
        }
    };

    /**
     * Formats the absolute gap between two second counts as hours and two-digit minutes; leftover
     * seconds are dropped. For example, 3725 s gives 62 min, which is 1 h and 2 min, printed as "1
     * h 02 min". Swapping the arguments gives the same text.
     */
    String timeBetween( int date1, int date2)
    {
        // absolute difference of the two timestamps (seconds)
        int seconds = date2 - date1;
        // Turns a negative gap positive, so argument order does not matter.
        if (seconds < 0) seconds = seconds * -1;

        // Minutes are counted first and hours derived from them. The minutes are then reduced to
        // the remainder within the hour.
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        String ret = hours + " h ";

        // Pads a single-digit minute with a leading zero, so 5 becomes "05".
        if ( ( "" + minutes ).length() < 2 ) ret += "0" + minutes;
        else ret += minutes;

        ret += " min";

        return ret;
    }

    /**
     * Polls the "swietlik2" endpoint. Its reply comes back through ServerReponseReceived under
     * ID_GET_SWIETLIK and is applied by handleSwietlik.
     */
    private final Runnable swietlikTask = new Runnable() { // first posted from onResume
        @Override
        public void run() {
            Log.d("SWIETLIK", "swietlik");
            // Once the screen is paused, the chain ends here without rescheduling. The next
            // onResume starts it again.
            if ( !active) return;

            mHandler.removeCallbacks(swietlikTask); // drop any pending run before scheduling the next one

            APIRequest gs = new APIRequest("swietlik2", MainActivity.this, ID_GET_SWIETLIK);

            gs.call();
            // Schedules the next poll 40 seconds later.
            mHandler.postDelayed(this, 40 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Crashlitics.crashlitics("MainActivity create");
		// Set first, so later steps in this method can reach the screen through the static field.
		instance = this;
        setContentView(R.layout.activity_main);

        // view initialization
        mHandler = new Handler();
        // Boxes and buttons are looked up before InfoMarker is built, because InfoMarker is handed
        // DwarfBox.
        GameBox = findViewById( R.id.game_box);
        EventBox = findViewById( R.id.event_box);
        RouteBox = findViewById(R.id.route_box);
        DwarfBox = findViewById( R.id.dwarf_info );
        ReportBox = findViewById(R.id.report_box);
		infoMarker = new InfoMarker(this, DwarfBox);
		fabInfo = findViewById( R.id.fabInfo);
		fabPhoto = findViewById( R.id.fabPhoto);

        View sb = findViewById(R.id.sign_in_button);
        // The sign-in button starts Google sign-in through loginClick.
        sb.setOnClickListener(this::loginClick);

        // map init
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map arrives later through onMapReady. Everything that needs Krasnalove.map waits
            // for that callback.
            mapFragment.getMapAsync(this); // result in onMapReady()
        }

        // Asks for location and storage permissions up front. The result is handled in
        // onRequestPermissionsResult.
        CheckPermissions();

		// On success, the messaging token is stored on Krasnalove and topic subscription runs. On
		// failure, the error is logged and this method does not retry.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					if (!task.isSuccessful()) {
						Log.w("FCM", "Fetching FCM registration token failed", task.getException());
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();
					Log.d("FCM", "Token received");
					Krasnalove.firebaseToken = token;
					FCMSubscriber.subscribe();
				});

		// An "id" extra in the launching intent is remembered and focused once the map is ready.
		// Without the extra, the value is 0 and nothing is focused.
		Intent starter = getIntent();
		int toId = starter.getIntExtra("id", 0);
		Log.i("FCM", "id: " + toId);
		if (toId != 0)
			animateTo = toId;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Registered here and unregistered in onDestroy. Any preference change re-applies the map
		// type.
		sp.registerOnSharedPreferenceChangeListener(this);

        // Starts the game login while the screen is still building. Rank results arrive later
        // through the rank listener.
        Log.i("game", "main screen on create - calling instant log in");
        ((Krasnalove)getApplication()).login(this);

        // Routes and boss info are requested in parallel. Their replies are handled in
        // handleRoutes and handleBossInfo.
        getRoutes();

        getBossInfo();

		// Prepares rewarded ads with this activity.
		adReward.init(this);

        // Picks a location provider and pushes its last known fix into onLocationChanged.
        initLocationListener();
    }

    @Override
    protected void onDestroy() {
        // Detaches the preference listener and the event countdown. The swietlik chain ends on its
        // next run, because onPause has already cleared the active flag.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        sp.unregisterOnSharedPreferenceChangeListener(this);
        mHandler.removeCallbacks(updateEventBoxTime);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the swietlik task is posted below, so the first run passes its check.
        active = true;
        Crashlitics.crashlitics("MainActivity resume");

		// Listeners are attached here and detached in onPause, so rank and event callbacks reach
		// this screen only while it is in the foreground.
		Krasnalove.game.attachRankListener(this);
		Krasnalove.game.attachEventsListener(this);
        Krasnalove.game.updateABText(this);

        Log.i("game", "main screen - get rank");

        // Logged-out users get a marker refresh right away. For logged-in users, the refresh also
        // comes through rankUpdated.
        if ( !Krasnalove.game.getLoggedIn()) {
            Log.i("game", "main screen - no logged in, updating markers");
            Krasnalove.pois.updateMarkers();
        }

        // Redraws the route saved in Krasnalove.routeId each time the screen returns.
        Krasnalove.pois.showRoute(Krasnalove.map, Krasnalove.routeId, this);

		// Called directly, so the header, markers, padding, route box and achievement check
		// reflect the current data without waiting for a rank callback.
		rankUpdated();

        // With a signed-in Firebase user, the name and uid are copied into the game. Registration
        // runs only when a token exists, and points are fetched only when the game reports a
        // login.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            Log.i("game", "main screen - resume - firebase - user data available, anonym: " + firebaseUser.isAnonymous());
            Krasnalove.game.displayName = firebaseUser.getDisplayName();
            Krasnalove.game.firebaseId = firebaseUser.getUid();
            Log.i("game", "firebase - name and uid : " + Krasnalove.game.displayName  + " " + Krasnalove.game.firebaseId);

            if (GToken.hasToken())
                new APIRegistrator(this).launch();

            if( Krasnalove.game.getLoggedIn() ) Krasnalove.game.getMyPoints();
        }
        else
        {
            Log.i("game", "main screen - resume - firebase - no user data");
        }

		// If location is turned off, a long snackbar is shown on the main layout.
		if (!LocationChecker.isLocationEnabled(this)) {
			LocationChecker.showSnackBar(this, "main", R.id.MainLayout, Snackbar.LENGTH_LONG);
		}

        Log.i("routes", "route selected: " + Krasnalove.routeId);

        // Shows or hides the route box depending on whether the saved route has been indexed yet.
        showRouteBox();

        // With no selection, the dwarf box and its buttons are hidden and the padding is reset.
        if ( selectedId == 0 ) { hideDwarfBox(); setMapPadding(); }

		if (Krasnalove.game.getLoggedIn()) {
			GameBox.setVisibility(View.GONE);
		}
		else GameBox.setVisibility(View.VISIBLE);

		// Refreshes the box for a still-selected dwarf, because its data may have changed while
		// the screen was away.
		if (selectedId > 0) infoMarker.fill(selectedId);

        // A stored decision below 1 counts as missing. That state is reported on every resume, and
        // the policy screen opens at most once per day, as gated by OnceADay.
        boolean needed = PrivacyPolicy.getLastDecision(this) < 1;
        Firebase.report("PPMissing", needed);

        boolean showRequest = (new OnceADay("PPQuestionKrasnalew")).get(this); // show only once a day

        if (needed && showRequest)
        {
            Firebase.event("PPAsked");

            Intent i = new Intent(this, ActivityPrivacyPolicyGeneral.class);
            startActivity(i);
        }

        // Starts the swietlik poll one second after resume.
        mHandler.postDelayed(swietlikTask, 1000);

        // Forwards the resume to JustTag.
        JustTag.onResume(this);

        // location refresh
        if (provider != null) {
            try {
                // Asks for updates at most every 2000 ms and every 20 m. Without permission, the
                // SecurityException is ignored and no updates arrive.
                locationManager.requestLocationUpdates(provider, 2000, 20, this);
            } catch (SecurityException ignored) {
            }
        }

        // Refreshes the stored token on each resume.
        GToken.refresh();
    }

    private void checkAchievements()
    {
        // At most one achievement dialog is shown per activity instance.
        if (any_shown_in_this_session)
            return;

        // Tiers are checked from highest to lowest, and each lower tier requires every higher flag
        // to be false, so only one dialog is filled.
        boolean ach150 = false, ach70 = false, ach30 = false, ach_limited = false;

        // Reaching 150 points also reads the 70 and 30 gates. For example, a first check at 160
        // points shows only the 150 dialog.
        if ( Krasnalove.game.total_points >= 150 ) {
            if (new OnceTrue("ach150").get(this)) {
                ach150 = true;
                // just to prevent older messages
                new OnceTrue("ach70").get(this);
                new OnceTrue("ach30").get(this);
                Firebase.event("ach_150");
            }
        }

        if (!ach150 && Krasnalove.game.total_points >= 70) {
            if (new OnceTrue("ach70").get(this)) {
				ach70 = true;
                // just to prevent older messages
                new OnceTrue("ach30").get(this);
                Firebase.event("ach_70");
            }
        }

        if (!ach150 && !ach70 && Krasnalove.game.total_points >= 30) {
            if (new OnceTrue("ach30").get(this)) {
				ach30 = true;
                Firebase.event("ach_30");
            }
        }

        // The limited-access achievement is considered only when none of the point tiers fired.
        // Its threshold is 15 limited_access_points.
        if (!ach150 && !ach70 && !ach30 && Krasnalove.game.limited_access_points >= 15) {
            if (new OnceTrue("ach_limited").get(this)) {
				ach_limited = true;
                Firebase.event("ach_limited");
            }
        }

        // When nothing new was reached, the session flag stays false, so a later rank update can
        // still show a dialog.
        if ( !ach30 && !ach70 && !ach150 && !ach_limited ) return;

        any_shown_in_this_session = true;

        // A cancelable dialog without a title, filled from whichever tier fired.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_achievement);

        ImageView dialogIcon = (ImageView) dialog.findViewById(R.id.achievement_dialog_icon);
        TextView name = (TextView)dialog.findViewById(R.id.achievement_dialog_name);
        TextView description = (TextView)dialog.findViewById(R.id.achievement_dialog_description);

        // Only one flag can be true here, so only one of these blocks sets the icon and texts.
        if (ach150) {
            dialogIcon.setImageResource(R.drawable.achievement_150);
            name.setText(R.string.achievement_150_title);
            description.setText("(" + getString(R.string.achievement_150_description) + ")");
        }

        if (ach70) {
            dialogIcon.setImageResource(R.drawable.achievement_70);
            name.setText(R.string.achievement_70_title);
            description.setText("(" + getString(R.string.achievement_70_description) + ")");
        }

        if (ach30) {
            dialogIcon.setImageResource(R.drawable.achievement_30);
            name.setText(R.string.achievement_30_title);
            description.setText("(" + getString(R.string.achievement_30_description) + ")");
        }
        if (ach_limited) {
            dialogIcon.setImageResource(R.drawable.achievement_limited);
            name.setText(R.string.achievement_limited_title);
            description.setText("(" + getString(R.string.achievement_limited_description) + ")");
        }

        // "More" closes the dialog and opens the achievements list.
        View dialogMore = dialog.findViewById(R.id.btn_dialogMore);
        dialogMore.setOnClickListener(v -> {
            Firebase.event("ach_popup_more");
            dialog.dismiss();
            startActivity(new Intent(this, AchievementsActivity.class));
        });
        // "Navigate" closes the dialog and focuses the map on a fixed POI id.
        View dialogNavigate = dialog.findViewById(R.id.btn_dialogNavigate);
        dialogNavigate.setOnClickListener(v -> {
            Firebase.event("ach_popup_navigate");
            dialog.dismiss();
            focusOnPOI(515);
        });

        dialog.show();
    }

	/**
	 * The reply is routed by ID_GET_BOSS_INFO to handleBossInfo.
	 */
	public void getBossInfo(){
		APIRequest gb = new APIRequest("boss.php", this, ID_GET_BOSS_INFO);
		gb.call();
	}

	/**
	 * Both floating buttons belong to the dwarf box and are hidden with it.
	 */
	private void hideDwarfBox() {
		DwarfBox.setVisibility(View.GONE);
		fabInfo.setVisibility(View.GONE);
		fabPhoto.setVisibility(View.GONE);
	}

	/**
	 * Reads the POI for the current selectedId, so selectedId must be set before this call.
	 */
	private void showDwarfBox() {
		POI poi = Krasnalove.pois.getDwarf(selectedId);
		DwarfBox.setVisibility(View.VISIBLE);
		fabInfo.setVisibility(View.VISIBLE);
        // The photo button needs a logged-in user and is never shown for a tourist point.
        if (poi.category != Categories.TOURIST_POINT && Krasnalove.game.getLoggedIn())
            fabPhoto.setVisibility(View.VISIBLE);
		else fabPhoto.setVisibility(View.GONE);
	}

	/**
	 * The box is shown only when a route is chosen and fillRouteBox finds it indexed. The padding
	 * is recomputed either way.
	 */
	private void showRouteBox() {
        if ( Krasnalove.routeId > 0 && fillRouteBox() )
        {
            RouteBox.setVisibility(View.VISIBLE);
        }
        else RouteBox.setVisibility(View.GONE);

        setMapPadding();
    }

    private boolean fillRouteBox() {
        // Returns false while the route is not in routesMap, for example before the routes reply
        // has been parsed.
        Route route = Krasnalove.routesMap.get(Krasnalove.routeId);

        if ( route == null ) return false;

        TextView tv = (TextView) findViewById(R.id.route_box_title);
        tv.setText(route.title);

        ImageView iv = (ImageView) findViewById(R.id.route_box_logo);
        // Loads the route image asynchronously into the logo view.
        Picasso.get().load(route.img).into(iv);

        ProgressBar pb = findViewById(R.id.route_pb);

        // Shows earned versus total points, for example "7 / 20" followed by the short points
        // label.
        int aPoints = route.getPointsEarned();
        tv = findViewById(R.id.route_box_points);

        tv.setText(aPoints + " / " + route.points + " " + getString(R.string.points_short));

        // Progress as a rounded percent. For example, 7 of 20 points gives 0.35 × 100, which is
        // 35.
        int progress = (int) Math.round( (double) aPoints / (double) route.points * 100);

        pb.setProgress(progress);

        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here, so swietlikTask stops rescheduling.
        active = false;
		Crashlitics.crashlitics("MainActivity onPause");

		Krasnalove.game.detachRankListener(this);
		Krasnalove.game.detachEventsListener(this);

        // Saves the camera target and zoom. onMapReady falls back to them when no nearby live
        // position exists. Location updates are then stopped; a missing permission is ignored.
        if ( Krasnalove.map != null ) {
            CameraPosition pos = Krasnalove.map.getCameraPosition();
            SettingsManager.setLastPos(this, pos.target, pos.zoom);
        }

        // location stop
        try{locationManager.removeUpdates(this);}catch (SecurityException ignored){}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void searchClicked(View view) {
        Firebase.event("MenuSearch");
        Intent i = new Intent(this, ListActivity.class);
        startActivity(i);
    }

    /**
     * Logged-out users go to login first, with LOGIN_TO_RANK. A successful result opens the rank
     * screen in onActivityResult.
     */
    public void gameClicked(View view) {
        Firebase.event("MenuRank");
        if ( Krasnalove.game.getLoggedIn())
        {
            startRank();
        }
        else
        {
            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, LOGIN_TO_RANK);
        }
    }

    /**
     * Opens the rank screen and logs the open.
     */
    private void startRank()
    {
        Firebase.event("open_rank");
        Intent i = new Intent(this, RankActivity.class);
        startActivity(i);
        return;
    }

    public void eventsClicked(MenuItem item)
    {
        Firebase.event("open_events");
        Intent i = new Intent(this, EventsActivity.class);
        startActivity(i);
    }

	/**
	 * Opens the details of the game's current event.
	 */
	public void eventClick(View view) {
		int id = Krasnalove.game.currentEvent;
		Intent intent = new Intent(this, EventActivity.class);
		intent.putExtra("eventId", id);
		startActivity(intent);
    }

    /**
     * Clears the chosen route both in memory and in default preferences. commit writes
     * synchronously. It then redraws the route for id 0, refreshes the markers and removes the
     * box's padding.
     */
    public void routeCloseClick(View view) {
        RouteBox.setVisibility(View.GONE);
        Krasnalove.routeId = 0;
        POIs.getInstance(this).showRoute(Krasnalove.map, Krasnalove.routeId,this);
		Krasnalove.pois.updateMarkers();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("routeId", 0);
        editor.commit();

        setMapPadding();
    }

	/**
	 * Opens the event the player was invited to.
	 */
	public void eventInviteClick(View view) {
        int id = Krasnalove.game.getInvitationEventId();
        Intent intent = new Intent(this, EventActivity.class);
        intent.putExtra("eventId", id);
        startActivity(intent);
    }

    public void addClicked(MenuItem item) {
        Firebase.event("MenuAddNew");
        Intent i = new Intent(this, AddActivity.class);
        startActivity(i);
    }

    public void settingsClicked(MenuItem item) {
        Firebase.event("MenuSettings");
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    public void legendClicked(MenuItem item) {
        Firebase.event("MenuLegend");
        Intent i = new Intent(this, LegendActivity.class);
        startActivity(i);
    }

    private void CheckPermissions()
    {
        // Checks all four permissions. If any one is missing, all four are requested together
        // under the location request code.
        int locationPermission = ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION);
        int filePermission = ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE);
        int fileWPermission = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);

        if ( locationPermission != PackageManager.PERMISSION_GRANTED
                || fineLocationPermission != PackageManager.PERMISSION_GRANTED
                || filePermission != PackageManager.PERMISSION_GRANTED
                || fileWPermission != PackageManager.PERMISSION_GRANTED)
        {
            Log.i("Krasnalove", "no permission to coarse or fine location or external storage");
            ActivityCompat.requestPermissions(this,
                    new String[]{permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // granted is true only when every requested permission was allowed. It is used only by the
        // photo branch.
        boolean denied = false;
        for (int grantResult : grantResults) if (grantResult != PackageManager.PERMISSION_GRANTED) denied = true;
        final boolean granted = !denied;

        switch (requestCode) {
            // Handles the permissions requested by CheckPermissions, all under one code.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // Only the location permission counts here; storage may be refused.
                if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Log.i("location", "granted");
                    enableMyPosControls();

                    // Right after the grant, the camera moves to the user only when a fix exists
                    // and lies within 15000 of the local center, as measured by
                    // LocationChecker.Distance.
                    LatLng myPos = LocationChecker.myPos(this);
                    boolean should_center = false;
                    if ( myPos != null )
                    {
                        double distance = LocationChecker.Distance( myPos, LocalInfo.getCenter() );
                        Log.i("LOC", "Distance: " + distance);
                        if ( distance < 15000 ) should_center = true;
                    }

                    if ( should_center ) //.. then move the camera to My Location
                    {
                        // Zooms to level 16 on the user's position.
                        Krasnalove.map.animateCamera(CameraUpdateFactory.newLatLngZoom(myPos, 16));
                    }
                } else {
                    Log.i("location", "failed");
                }
                break;
            }

            // Opens the camera for the selected dwarf only if every requested photo permission was
            // allowed.
            case MY_PERMISSIONS_REQUEST_PHOTO: {
                if (granted) {
                    Photos.shoot(this, selectedId);
                }
                break;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored statically, so the marker and camera code elsewhere uses this map.
        Krasnalove.map = googleMap;

        // Turns on the my-location layer if permission already exists. Otherwise the attempt is
        // logged.
        enableMyPosControls();


        LatLng myLoc = null;
        LatLng center = LocalInfo.getCenter();

        // The camera target is picked in three steps. First, a live fix within 15000 of the center
        // at zoom 16.9. Next, the saved position within 25000 at the saved zoom. Last, the center
        // at 16.9. For example, a live fix 20000 away and a saved position 10000 away gives the
        // saved position.
        myLoc = LocationChecker.myPos(this);

        if (myLoc != null) {
            double distance = LocationChecker.Distance(myLoc, center);
            if (distance < 15000) {
                Log.i("LOC", "setting myLoc ");
            } else {
                myLoc = null;
                Log.i("LOC", "myLoc is tooFar "+ distance);
            }
        }
        else
        {
            Log.i("LOC", "myLoc is null when map ready");
        }

        float zoom = 16.9f;
        if ( myLoc == null )
        {
            // The saved zoom is used only if the saved position passes the distance check.
            // Otherwise the default zoom is restored.
            myLoc = SettingsManager.getLastPos(this);
            zoom = SettingsManager.getLastZoom(this);
            if (myLoc != null) {
                double dfromCenter = LocationChecker.Distance(myLoc, center);
                if (dfromCenter < 25000) {
                    Log.i("LOC", "setting saved pos, zoom" + zoom);
                }
                else {
                    myLoc = null;
                    Log.i("LOC", "saved pos is too far");
                    zoom = 16.9f;
                }
            }
            else zoom = 16.9f;
		}
		LatLng pos;
		if ( myLoc != null ) pos = myLoc;
		else pos = LocalInfo.getCenter();

		// Animates to the chosen target before the markers are created.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));


        // Markers and listeners are set up only now, because they need the map object.
        POIs.getInstance(this).createMarkers(Krasnalove.map);
        googleMap.setOnMarkerClickListener(markerClick);
		googleMap.setOnMapClickListener(mapClickEvent);

        googleMap.setOnMarkerDragListener(markerdraglistener);

        UiSettings uis = googleMap.getUiSettings();
        // Hides the map's toolbar that appears after a marker tap.
        uis.setMapToolbarEnabled(false);

        // Applies the stored or remotely configured map type.
        setMapType();

        // Focuses the dwarf named by the launching intent, now that its marker exists.
        if (animateTo > 0) {
            Log.i("FCM", "animate to " + animateTo);
            focusOnPOI(animateTo);
        }
    }

	/**
	 * Reads "MapType" from the "prefs" file, falling back to the remote-config default. "normal"
	 * and "satellite" map directly; any other value gives hybrid.
	 */
	private void setMapType() {
        Log.i("RemoteConfig", "setting map type");

        SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);

		String firebaseDefault = Firebase.getConfigString("mapDefaultType");
        Log.i("RemoteConfig", "FB map type " + firebaseDefault);

		String val = sp.getString("MapType", firebaseDefault);
        Log.i("RemoteConfig", "setting map type " + val);

        if (val.equals("normal")) Krasnalove.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if (val.equals("satellite"))
            Krasnalove.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else
            Krasnalove.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    /**
     * Called from onMapReady and after a location grant, so whichever happens second turns the
     * layer on.
     */
    private void enableMyPosControls() {
        if ( Krasnalove.map != null ) {
			try {
				Krasnalove.map.setMyLocationEnabled(true);
			} catch (SecurityException e) {
				Log.e("MyApplication", "no right to set my location enabled");
			}
        }
    }


    @Override
    public void ServerReponseReceived(String data, int id) {
        // Checks are tried in order: swietlik, then boss, then any id other than routes goes to
        // rank details, and only the routes id reaches handleRoutes.
        Log.i("game", "main screen - serverResponseReceived - considering it as rank details");

        if ( id == ID_GET_SWIETLIK) handleSwietlik(data);
		else if ( id == ID_GET_BOSS_INFO) handleBossInfo(data);
        else if ( id != REQEST_GET_ROUTES) handleRankDetails(data);
        else handleRoutes(data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        int toId = intent.getIntExtra("id",0);

        Log.i("NEW INTENT", "id: " + toId);

        if (toId != 0 )
            focusOnPOI(toId);
    }

    /**
     * Expects an object with "x" (latitude), "y" (longitude), "date" and "line". An exception at
     * any step ends the update quietly, keeping whatever was set before it.
     */
    private void handleSwietlik(String data) {
        try
        {
            Object obj = new JSONTokener(data).nextValue();
            JSONObject m = (JSONObject) obj;

            float lat, lon;
            // Coordinates pass through float before becoming a LatLng.
            lat = (float) m.getDouble("x");
            lon = (float) m.getDouble("y");

            Swietlik.date = m.getString("date");
            Swietlik.line = m.getString("line");

            Log.d("SWIETLIK", " " + lat + " " + lon);

            // The POI data and its marker are both moved, so later lookups and the map agree.
            Marker mark = Krasnalove.pois.getMarker( Swietlik.ID );
            POI p = Krasnalove.pois.getDwarf( Swietlik.ID );
            p.pos = new LatLng(lat, lon);
            mark.setPosition(new LatLng(lat, lon));

            // If the moving point is selected, the camera pans to it without changing the zoom.
            if (selectedId == Swietlik.ID) focusOnPOI(Swietlik.ID, false);

        } catch (Exception e) {
        }
    }

    private void handleBossInfo(String data) {
		Log.i("boss", "boss received: " + data);

        // Only the first parsed POI is used. An empty parse adds no boss and shows no dialog.
        ArrayList <POI> dwarfs = BossParser.parse( data );
        if ( dwarfs.isEmpty() ) return;

        POI boss = dwarfs.get( 0 );

        // Adds the boss to the dwarf list and its id to Krasnalove before markers are drawn for
        // the BOSS category.
        Krasnalove.pois.csv.dwarfs.append(boss.id, boss);

        Krasnalove.bossId = boss.id;
        Krasnalove.pois.createMarkers( Krasnalove.map, Categories.BOSS );

        SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
        // Ids in "ever_found" are stored as strings. A boss whose id is in that set gets no
        // dialog.
        Set <String> foundSet = sp.getStringSet("ever_found", new HashSet<>());

        if ( foundSet != null ) {
            String smallId = Integer.toString(boss.id);

            if (foundSet.contains(smallId)) {
                Log.d("BOSS", "Ignoring boss modal (this one was already found)");
                return;
            }
        }

        // The "first_launch" gate is checked only for bosses not yet found. When it returns true,
        // the dialog is skipped.
        if ( (new OnceTrue("first_launch")).get(this)) {
            Log.d("BOSS", "Ignoring boss modal (first launch)");
            return;
        }

        // The dialog shows at most once a day per boss, keyed by "Boss_" plus the id, for example
        // "Boss_12".
        if ((new OnceADay("Boss_" + boss.id)).get(this)) {
            Log.d("BOSS", "found? " + Krasnalove.game.was_found(boss.id));
			MyDialog md = new MyDialog();
			md.showDialog(this, boss.points, boss.shortDescription);
        }
    }

    /**
     * Routes are parsed and indexed first, so the route box and route drawing below can look up
     * the saved routeId.
     */
    private void handleRoutes(String data) {
        Log.i("routes", "routes received");
        Krasnalove.routes = RoutesParser.parse(data);
        Krasnalove.indexRoutes();

        Log.i("routes", "parsed");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the route chosen earlier. The default of 0 means none, and nothing else
        // happens.
        Krasnalove.routeId = prefs.getInt("routeId", 0);

        if ( Krasnalove.routeId > 0 ) {
            Log.i("routes", "show box");
            showRouteBox();
            // Sets POIs.adjustRoute before the marker refresh and route drawing that follow.
            POIs.adjustRoute = true;
            Log.i("routes", "udate markers");
            Krasnalove.pois.updateMarkers();
            Log.i("routes", "show route");
            Krasnalove.pois.showRoute(Krasnalove.map, Krasnalove.routeId,this);
            Log.i("routes", "show done");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN has no break. After handling sign-in, it runs the LOGIN_TO_RANK case too,
        // where the sign-in activity's resultCode decides whether the rank screen opens.
        switch (requestCode) {

            case RC_SIGN_IN: {
                GoogleSignInResult res = Auth.GoogleSignInApi
                        .getSignInResultFromIntent(data);
                ((Krasnalove)getApplication()).handleSignInResult(res, 0);

                // This screen's own result is set from the login state after the sign-in result
                // has been handled.
                Intent returnIntent = new Intent();
                if ( Krasnalove.game.getLoggedIn() )
                    setResult(RESULT_OK, returnIntent);
                else setResult(RESULT_CANCELED, returnIntent);
            }
            // falls through to LOGIN_TO_RANK

            case LOGIN_TO_RANK: {
                if ( resultCode == RESULT_OK ) startRank();
            }
			break;

			// After a successful shot, the photo flow runs and the dwarf's box and marker are
			// refreshed for the new photo.
			case Photos.ACTIVITY_RESULT_PHOTO_SHOOT: // photo taken
			{
				if (resultCode == RESULT_OK) {
					Firebase.event("Photo3IntentOK");
					PhotoTaken.launch(this, selectedId);
					infoMarker.fill(selectedId);
					Krasnalove.pois.updateMarker(Krasnalove.map, selectedId);
					// When the remote flag "autoDetails" is on, the details screen opens with
					// source "map_photo".
					if (Firebase.getConfigBool("autoDetails")) {
						// open activity here
						Intent i = new Intent(this, DwarfDetailsActivity.class);
						i.putExtra("id", selectedId);
						i.putExtra("source", "map_photo");
						startActivity(i);
					}
				} else Firebase.event("Photo3IntentNotOk");
			}
			break;
		}
	}

	private void handleRankDetails(String s)
    {
        Log.i("game", "my rank data: " + s);

        try
        {
            // Expects an object whose "data" array holds objects with an int "dwarfId". Each entry
            // is marked as found.
            Object obj=new JSONTokener(s).nextValue();
            JSONObject main = (JSONObject) obj;
            JSONArray data = (JSONArray) main.get("data");
            // Found dwarfs are cleared only once the list is read, so an error reply keeps them; a
            // malformed entry leaves only the entries parsed before it.
            Krasnalove.game.clearFound();

            for ( int i = 0; i < data.length(); i++)
            {
                JSONObject r = (JSONObject) data.get(i);
                int dId = r.getInt("dwarfId");
                Krasnalove.game.found( dId );
            }
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }

        // The marker and header refresh is posted to the handler whether or not parsing succeeded.
        final Runnable r = () -> {
            Log.i("game", "im gonna update markers");
            Krasnalove.pois.updateMarkers();
            Krasnalove.game.updateABText(MainActivity.this);
        };

        mHandler.post(r);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        Log.i("game", "settings changed");

        setMapType();
    }

    /**
     * Uses the shared Google API client. The result comes back under RC_SIGN_IN.
     */
    public void loginClick(final View v) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(Krasnalove.mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void showReportData()
    {
        // selectedReport is the key into AboutActivity.newReports. Null text fields are shown as
        // empty.
        newReport r =  AboutActivity.newReports.get(selectedReport);

        TextView tv = findViewById(R.id.report_name);
		String s = r.name;
		s = s != null ? s : "";
		tv.setText(s);

		tv = findViewById(R.id.report_user);
		// The user line reads "name (trust)". It is blank when the user name is null.
		s = r.userName + " (" + r.trust + ")";
		s = r.userName != null ? s : "";
		tv.setText(s);

		tv = findViewById(R.id.report_location);
		s = r.location;
		s = s != null ? s : "";
		tv.setText(s);

		tv = findViewById(R.id.report_description);
		s = r.description;
		s = s != null ? s : "";
		tv.setText(s);

		ReportBox.setVisibility(View.VISIBLE);
	}

    /**
     * Clears the report selection together with the box.
     */
    private void hideReportData() {
        ReportBox.setVisibility(View.GONE);
        reportMarker = null;
        selectedReport = 0;
    }

	@Override
	public void rankUpdated() {
		Log.i("game", "gameDataUpdated");
		Krasnalove.game.updateABText(this);
		Krasnalove.pois.updateMarkers();
		setMapPadding();
		fillRouteBox();
        checkAchievements();
	}

	@Override
	public void eventsUpdated() {
		// Pending countdown runs are removed before the event state is re-read.
		mHandler.removeCallbacks(updateEventBoxTime);

        int eId = Krasnalove.game.currentEvent;
        boolean gotEvent = eId != 0;
        // The event box is shown only when the player is logged in and an event is current.
        gotEvent = Krasnalove.game.getLoggedIn() ? gotEvent : false;
        if (gotEvent) {
            EventBox.setVisibility(View.VISIBLE);
            setMapPadding();

            // The time is written once right away, then on the handler schedule.
            updateEventBoxTime.run();
            mHandler.postDelayed(updateEventBoxTime, 10000);

            EventItemData ei = Krasnalove.game.getEvent(eId);

			TextView tv = findViewById(R.id.event_line);
            tv.setText(ei.name);

            ImageView iv = (ImageView) findViewById(R.id.event_logo);
            Picasso.get().load(ei.logo).into(iv);
        } else {
            EventBox.setVisibility(View.GONE);
            setMapPadding();
        }

        // If points were last requested for a different event, they are fetched again for the
        // current one.
        if (Krasnalove.game.lastEventRequest != Krasnalove.game.currentEvent)
		    Krasnalove.game.getMyPoints();

        Krasnalove.game.updateABText(this);
        }

    public void routesClicked(MenuItem item) {
        Firebase.event("MenuRoutes");
        Intent i = new Intent(this, RoutesActivity.class);
        startActivity(i);
    }

    /**
     * Sends the player's Firebase id as "gId". The reply comes back under REQEST_GET_ROUTES.
     */
    public void getRoutes() {
        APIRequest route_req = new APIRequest("get_routes.php",MainActivity.this,REQEST_GET_ROUTES);

        try {
            route_req.put("gId", Krasnalove.game.firebaseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        route_req.call();
    }

    private void setMapPadding() {
        // Does nothing until the map is ready.
        if (Krasnalove.map == null) return;

        int top = 0, bottom = 0;

        // Adds up the heights of the visible boxes, plus a 5 px margin on each side. For example,
        // a 120 px route box and an 80 px event box make the bottom padding 205. A box that has
        // not been laid out yet reports height 0.
        if (RouteBox.getVisibility() == View.VISIBLE ) bottom += RouteBox.getHeight();
        if (EventBox.getVisibility() == View.VISIBLE ) bottom += EventBox.getHeight();
        if (DwarfBox.getVisibility() == View.VISIBLE ) top += DwarfBox.getHeight();
        if (GameBox.getVisibility() == View.VISIBLE ) bottom += GameBox.getHeight();

        bottom += 5;
        top += 5;

        Krasnalove.map.setPadding(0, top, 0, bottom);
    }

	/**
	 * Opens the details of the selected dwarf, logged with source "map_fab". infoClickMarker
	 * differs only in its source extra.
	 */
	public void infoClickFAB(View v) {
        Firebase.event("fab_info");
		Intent i = new Intent(this, DwarfDetailsActivity.class);
		i.putExtra("id", selectedId);
		i.putExtra("source", "map_fab");
		startActivity(i);
	}

	public void infoClickMarker(View v) {
		Intent i = new Intent(this, DwarfDetailsActivity.class);
		i.putExtra("id", selectedId);
		i.putExtra("source", "map_marker");
		startActivity(i);
	}

	public void fabPhotoClick(View view) {
        Firebase.event("fab_photo");
        // Without photo permissions, camera and storage access is requested, and shooting resumes
        // in onRequestPermissionsResult.
        boolean permissionsGranted = Permissions.photoPermissionsGranted(this);

		// Case when caller has no permissions granted
		if (!permissionsGranted) {
			ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_PHOTO);
			return;
		}

		// Dwarfs with qr equal to 1 open the QR screen for logged-in players. All other cases open
		// the camera.
		boolean promo = Krasnalove.pois.getDwarf(selectedId).qr == 1 && Krasnalove.game.getLoggedIn();

		if (promo) {
			Intent intent = new Intent(getApplicationContext(), QRActivity.class);
			intent.putExtra("dwarfId", selectedId);
			startActivity(intent);
		} else {
			Photos.shoot(this, selectedId);
        }
    }

    public void reportRemove(View view) {
		Log.i("report", "remove report " + selectedReport);

        // Sends the removal, then takes the marker off the map without waiting for the reply.
        APIRequest remove_report =
                new APIRequest("report_remove.php");

        try {
            remove_report.put("id", selectedReport);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        remove_report.call();

		reportMarker.remove();
		reportMarker = null;

        selectedReport = 0;

        hideReportData();
    }

    /**
     * Logged-in players open their own profile with name, id, points, place and event. Others open
     * the gallery.
     */
    public void myProfileClicked(View view) {
        Firebase.event("MenuMyProfile");
        if (Krasnalove.game.getLoggedIn()) {
            Intent i = new Intent(this, UserDetails.class);
            i.putExtra("name", Krasnalove.game.displayName);
            i.putExtra("gId", Krasnalove.game.firebaseId);
            i.putExtra("points", Krasnalove.game.points);
            i.putExtra("place", Krasnalove.game.place);
            i.putExtra("event", Krasnalove.game.currentEvent);

            i.putExtra("myProfile", true);

            startActivity(i);
        }
        else
        {
            Intent i = new Intent(this, GalleryActivity.class);
            startActivity(i);
        }
    }

    /**
     * Focuses the map on the boss id stored by handleBossInfo.
     */
    public void positiveButton() {
        Log.i("boss", "focus on boss");
        focusOnPOI(Krasnalove.bossId);
    }

	/**
	 * Focuses with zoom-in.
	 */
	public void focusOnPOI(int id) { focusOnPOI(id, true); }

	public void focusOnPOI(int id, boolean zoomIn) {
        // selectedId changes before the marker lookup, so an id with no marker is still stored as
        // the selection.
        int oldSelected = selectedId;
        selectedId = id;
        Marker m = Krasnalove.pois.getMarker(id);
        if ( m == null ) { Log.i("FCM", "focus on POI - poi not found"); return; }

        // zoomIn true zooms to level 18; false only pans and keeps the current zoom.
        if (zoomIn)
            Krasnalove.map.animateCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 18));
        else
            Krasnalove.map.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
        // Redraws the new selection, then the previous one, and fills and shows the dwarf box.
        Krasnalove.pois.updateMarker(Krasnalove.map, selectedId);
        if (oldSelected > 0) Krasnalove.pois.updateMarker(Krasnalove.map, oldSelected);
        infoMarker.fill(selectedId);
        showDwarfBox();
    }

    public void achievementsClicked(View view)
    {
        Firebase.event("MenuAchievements");
        Intent i = new Intent(this, AchievementsActivity.class);
        startActivity(i);
    }

    public void shareClicked(MenuItem item) {
        // Shares a plain-text store link built from this app's package name.
        Firebase.event("MenuShare");
        String packageName = getPackageName();

        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText("https://play.google.com/store/apps/details?id="+packageName)
                .startChooser();
    }

    public void tipClicked(MenuItem item) {
        Firebase.event("MenuTip");

        Tip.click(this);
    }

    public void fbClicked(MenuItem item) {
        Firebase.event("MenuFB");

        // Opens a fixed social page.
        URLOpener.open("https://www.facebook.com/ExampleDwarfPage", this);
    }

    public void promoClicked(MenuItem item) {
        Firebase.event("MenuPromo");

        // The promo link comes from remote config.
        URLOpener.open(Firebase.getConfigString("promoLink"), this);
    }

    /**
     * Only logged-in players reach the detector. Others get a short toast, and the refusal is
     * logged.
     */
    public void detectorClicked(View view) {
        Firebase.event("MenuDetector");

        if ( Krasnalove.game.getLoggedIn() )
        {
            Intent i = new Intent(this, DetectorActivity.class);
            startActivity(i);
        }
        else
        {
            Toast.makeText(this, R.string.for_logged_in_users,  Toast.LENGTH_SHORT).show();
            Firebase.event("reward_logged_only");
        }
    }

    /**
     * Set in initLocationListener. A null provider means onResume requests no updates.
     */
    private LocationManager locationManager;
    private String provider;
    /**
     * Uses empty criteria with enabledOnly false, so the chosen provider may be disabled. The last
     * known fix, if any, is passed straight to onLocationChanged.
     */
    private void initLocationListener() {
        // Get the location manager
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // Criteria (no requirements)
        Criteria criteria = new Criteria();

        // Best available provider
        provider = locationManager.getBestProvider(criteria, false);

        if (provider != null) {
            // Get current location if permission available
            try{
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                if (lastKnownLocation != null) {
                    onLocationChanged(lastKnownLocation);
                }
            }catch (SecurityException ignored){}
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("markers", "new location " + location.toString());

        // The distance from the previous fix is only logged. It starts at 1e9 when there was no
        // earlier fix.
        float distance = 1000000000;
        if (Krasnalove.myLoc != null ) distance = location.distanceTo(Krasnalove.myLoc);

        Log.d("markers", "detla: " + distance + " ) so update...");

        Krasnalove.myLoc = location;

        // Markers are refreshed on every fix, whatever the distance moved.
        Krasnalove.pois.updateMarkers();
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override public void onProviderEnabled(String provider) {}
    @Override public void onProviderDisabled(String provider) {}

    public void aboutClicked (MenuItem item)
    {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
    }

    public void guideClicked (MenuItem item)
    {
        Firebase.event("MenuGuide");

        // A Polish default locale gets the Polish guide page. Every other locale gets the English
        // one.
        String lang = Locale.getDefault().getLanguage();
        if (lang.toLowerCase().equals("pl"))
            URLOpener.open("https://guide.example/atrakcje.html", this );
        else
            URLOpener.open("https://guide.example/atrakcje_en.html", this );
    }

    public void goPremium(MenuItem item) {
		// Logs the menu choice and opens the premium screen.
		Firebase.event("MenuPremium");
		Intent i = new Intent(this, GoPremiumActivity.class);
		startActivity(i);
	}
}
