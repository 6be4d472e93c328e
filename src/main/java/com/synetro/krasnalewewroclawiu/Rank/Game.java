/*
 * Keeps the signed-in player's game state: the event list, overall and per-event rank, found
 * dwarfs and points, and the server calls that fill them. Each request method builds an APIRequest
 * with a numeric id and calls it, and replies come back through ServerReponseReceiver, which
 * switches on that id, parses the JSON into the public fields and then notifies the registered
 * rank or events listeners. Several methods read firebaseId and currentEvent through the shared
 * Krasnalove.game rather than through this instance. getRank and getMyPoints send currentEvent, so
 * storeEvents should have run before them for an event to be requested. Found dwarf ids are also
 * merged into the "ever_found" set in the "prefs" SharedPreferences.
 */
package com.synetro.krasnalewewroclawiu.Rank;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.MyDetector;
import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.UserInfo.UserInfoItem;
import com.synetro.krasnalewewroclawiu.Utils.PeriodString;
import com.synetro.krasnalewewroclawiu.Utils.SettingsManager;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;
import com.synetro.krasnalewewroclawiu.communication.MyPointsParser;
import com.synetro.krasnalewewroclawiu.communication.ServerResponseReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Game implements ServerResponseReceiver {
    private static final String TAG = "game";
    /**
     * Replies with ID_GET_USER_POINTS go to the receiver passed to getUserDetails and are not
     * handled in ServerReponseReceiver.
     */
    public static final int ID_GET_USER_POINTS = 15;
    public static final int ID_GET_MY_POINTS = 16;
    /**
     * Used to open the "prefs" SharedPreferences, read the period setting and resolve strings.
     */
    private final Context c;
    public String firebaseId="";
    public String displayName = "";
    /**
     * The "rank" array from the last applied ID_RANK reply, kept apart from eventRankData.
     */
    public JSONArray rankData;
    public int eventPlace;
    public JSONArray eventRankData;
    public int eventPoints;
    /**
     * Both event ids are set by storeEvents, and 0 means none; a currentEvent of 0 makes getRank
     * ask for the overall ranking.
     */
    public int nextEvent;
    public int currentEvent;

    /**
     * filePath and myTimes are keyed by dwarf id and are rebuilt from scratch on every
     * ID_GET_MY_POINTS reply.
     */
    public SparseArray<String> filePath = new SparseArray<>();
    public SparseIntArray myTimes = new SparseIntArray();
    public int total_points;
    public int limited_access_points;

    private final ArrayList<rankListener> rankListeners = new ArrayList<>();
    private final ArrayList<eventsListener> eventsListeners = new ArrayList<>();
    private boolean loggedIn = false;
    /**
     * Event id sent by the most recent getRank call.
     */
    public int lastEventRequest;
    public int points;
    public int place;
    /**
     * Ids of dwarfs found by this player, refilled from the server in ID_GET_MY_POINTS and read
     * through was_found.
     */
    private final HashSet<Integer> poi_found = new HashSet<>();
    public String email;
    public ArrayList<EventItemData> events = new ArrayList<>();

    public Game(Context c) {
        this.c = c;
    }

    /**
     * Only the first subscribed event in list order is taken, and it becomes currentEvent as well
     * only if it is itself current. For example, with [A subscribed not current, B subscribed
     * current], nextEvent is A and currentEvent stays 0. With no subscribed event, both stay 0.
     */
    public void storeEvents(ArrayList<EventItemData> events) {
        this.events = events;

        //select next and current event

        nextEvent = 0;
        currentEvent = 0;

        for(EventItemData item:events) {
            if(item.subscribed) {
                nextEvent = item.id;
                if(item.current)
                    currentEvent = item.id;
                break;
            }
        }
        Log.i(TAG, "next: " + nextEvent + " current: " + currentEvent);
    }

    /**
     * Returns null when no event has this id, as it does until storeEvents has run.
     */
    public EventItemData getEvent(int eventId) {
        for(EventItemData event : events) {
            if(event.id == eventId)
                return event;
        }

        return null;
    }

    public void setLoggedIn(boolean state) {
        loggedIn = state;
        // Shows GameBox only while logged out, and relies on MainActivity.instance having been
        // set.
        MainActivity.instance.GameBox.setVisibility(loggedIn? View.GONE:View.VISIBLE);
        Log.i(TAG, "setting logged in to " + state);
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }
    public static final int ID_RANK = 13;
    public static final int ID_RANK_EVENT = 14;
    public static final int ID_EVENTS = 12;

    public void getRank() {
        getRank(Krasnalove.game.currentEvent, this);
    }

    /**
     * A null receiver falls back to this object. Event 0 uses ID_RANK and any other id uses
     * ID_RANK_EVENT, so the reply is parsed into different fields. An exception while filling the
     * parameters is swallowed and the request is still sent.
     */
    public void getRank(int event, ServerResponseReceiver receiver) {
        lastEventRequest = event;
        if(receiver == null)
            receiver = this;
        int id = event==0?ID_RANK:ID_RANK_EVENT;

        String period = SettingsManager.getPeriod(c);

        APIRequest r = new APIRequest("get_rank.php", receiver, id);
        try {
            r.put("gId", Krasnalove.game.firebaseId);
            r.put("eventId", event);
            // The period is only sent when set, so an empty setting asks for the default ranking.
            if(period.length()>0)
                r.put("period", period);
        } catch (Exception ignored) {
        }
        r.call();

    }
    public void getEvents() {
        APIRequest r = new APIRequest("get_events.php", this, ID_EVENTS);
        try {
            r.put("gId", Krasnalove.game.firebaseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.call();
    }

    @Override
    public void ServerReponseReceived(String result, int id) {
        Log.i(TAG, "game.java - server response received " + id);
        if(result == null) {
            Log.e(TAG, "server response is null");
            return;
        }
        switch(id) {
            case ID_EVENTS:
                Log.i(TAG, "events response: " + result);
                ArrayList<EventItemData> events = EventsParser.parse(result);

                storeEvents(events);

                notifyEventsListeners();

                break;

            case ID_RANK:
                Log.d(TAG, "rank response: " + result);
                String period = SettingsManager.getPeriod(c);
                JSONTokener tokener = new JSONTokener(result);
                try {
                    JSONObject reply = (JSONObject) tokener.nextValue();
                    String responsePeriod = reply.getString("period");
                    // A reply is discarded only when both periods are non-empty and differ. For
                    // example, the setting "a" and a reply for "b" hit the break, which leaves the
                    // switch with no field changed and no listeners called. If either value is
                    // empty, the reply is applied.
                    if(!responsePeriod.isEmpty() && !period.isEmpty()) {
                        if(!responsePeriod.equals(period)) {
                            Log.d("rank", "skipping " + responsePeriod);
                            break;
                        } else
                            Log.d("rank", "applying " + responsePeriod);
                    }
                    // A reply that is not an object or has a missing field throws here and is
                    // caught, so the fields may be partly updated and the listeners are not
                    // notified.
                    rankData = (JSONArray) reply.get("rank");

                    place = reply.getInt("place");
                    points = reply.getInt("points");

                    Log.i(TAG, "rank received: " + place + " " + points);

                    notifyRankListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case ID_RANK_EVENT:
                Log.d(TAG, "event rank response: " + result);

                JSONTokener eventTokener = new JSONTokener(result);

                try {
                    JSONObject reply = (JSONObject) eventTokener.nextValue();
                    eventRankData = (JSONArray) reply.get("rank");

                    eventPlace = reply.getInt("place");
                    eventPoints = reply.getInt("points");

                    Log.i(TAG, "event rank received: " + eventPlace + " " + eventPoints);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike ID_RANK, listeners are notified even when parsing failed, so they may
                // read the previous event values.
                notifyRankListeners();
                break;

            case ID_GET_MY_POINTS:
                // The three collections are cleared before parsing, so they mirror the latest
                // reply and not a merge with earlier ones.
                filePath.clear();
                myTimes.clear();
                clearFound();
                MyPointsParser parser = new MyPointsParser();

                parser.parse(result);

                SharedPreferences settings = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                Set<String> everFound = settings.getStringSet("ever_found", new HashSet<>());
                // The stored set is copied into a new set because a set returned by getStringSet
                // must not be modified in place. The result is a union, so ids only ever
                // accumulate in "ever_found" across replies.
                Set<String> set = new HashSet<>();
                if(everFound!=null)
                    set.addAll(everFound);

                for(UserInfoItem item : parser.items) {
                    filePath.put(item.dwarfId, item.filePath);
                    myTimes.put(item.dwarfId, item.t);
                    found(item.dwarfId);
                    set.add(Integer.toString(item.dwarfId));
                }

                SharedPreferences.Editor editor = settings.edit();
                editor.putStringSet("ever_found", set);
                editor.apply();

                place = parser.place;
                points = parser.points;
                limited_access_points = parser.limited_access_points;
                total_points = parser.total_points;
                // Sets a static field, so it affects MyDetector across the app.
                MyDetector.extra_meters = parser.detector_meters;
                Log.i("points", "my found loaded " + poi_found.size());

                notifyRankListeners();
                break;
        }
    }

    public void getUserDetails(String fbId, ServerResponseReceiver receiver, int eventId) {

        // Ids shorter than 3 characters are rejected silently and no reply ever reaches the
        // receiver.
        if(fbId.length() < 3) {
            Log.w(TAG, "empty user Id when asking for method getUserPoints");
            return;
        }
        APIRequest r = new APIRequest("get_user_points.php", receiver, ID_GET_USER_POINTS);
        try {
            r.put("gId", fbId);
            r.put("eventId", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.call();
    }

    public void getMyPoints() {
        // Sets the action bar to the loading title before the request. The ID_GET_MY_POINTS branch
        // only notifies rank listeners, so those must restore the title.
        Krasnalove.game.ABLoading(MainActivity.instance);

        SharedPreferences settings = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The period comes straight from the "period" key in "prefs" and is sent only when
        // non-empty.
        String period = settings.getString("period", "");

        APIRequest r = new APIRequest("get_my_points.php", this, ID_GET_MY_POINTS);
        try {
            r.put("gId", firebaseId);
            r.put("eventId", currentEvent);
            if(period != null && period.length()>0)
                r.put("period", period);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.call();
    }

    public void found(int dwarfId) {
        poi_found.add(dwarfId);
    }
    public void unfound(int dwarfId) {
        poi_found.remove(dwarfId);
    }

    public boolean was_found(int dwarfId) {
        return poi_found.contains(dwarfId);
    }

    public void checkImports(ServerResponseReceiver receiver) {
        // Uses id 0, so the reply is meant for the given receiver, not for this class's switch.
        APIRequest r = new APIRequest("check_import.php", receiver, 0);
        try {
            r.put("userId", Krasnalove.androidId);
            r.put("gId", Krasnalove.game.firebaseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        r.call();
    }

    /**
     * Shows the loading text with an empty subtitle and does nothing if the activity has no
     * support action bar.
     */
    public void ABLoading(AppCompatActivity a) {
        Log.i(TAG, "update AB");
        ActionBar actionBar = a.getSupportActionBar();

        if(actionBar == null) {
            Log.i(TAG, "AB is null");
            return;
        }

        actionBar.setTitle(a.getString(R.string.Loading));
        actionBar.setSubtitle("");
    }
    public void updateABText(AppCompatActivity a) {
        Log.i(TAG, "update AB");
        ActionBar actionBar = a.getSupportActionBar();
        if(actionBar == null) {
            Log.i(TAG, "AB is null");
            return;
        }

        // When in an event, the title is the event name and the values come from the event rank;
        // otherwise the title is the period label and the values come from the overall rank.
        if(loggedIn) {
            String title;
            String subtitle;
            int val_place, val_points;
            if(Krasnalove.game.currentEvent!=0) {
                EventItemData event = Krasnalove.game.getEvent(Krasnalove.game.currentEvent);
                title = event.name;
                val_place = eventPlace;
                val_points = eventPoints;
            } else {
                Log.i(TAG, "logged in, place: " + place);
                title = PeriodString.periodCodeToHuman(c, SettingsManager.getPeriod(c));
                val_place = place;
                val_points = points;
            }
            actionBar.setTitle(title);

            // A place of 0 or less gives a points-only subtitle, so a player not yet ranked still
            // sees their points.
            if(val_place >0)
                subtitle = a.getString(R.string.ab_event_place, val_place, val_points);
            else
                subtitle = a.getString(R.string.ab_place_points, val_points);
            actionBar.setSubtitle(subtitle);
        } else {
            // Logged out, the subtitle shows visited and maximum points from POIs, as in "12 /
            // 300".
            actionBar.setTitle(a.getString(R.string.dwarfs_found));
            actionBar.setSubtitle(POIs.getInstance(c).visitPoints() + " / " +POIs.getInstance(c).maxPoints());
        }
    }

    public interface rankListener {
        void rankUpdated();
    }

    public interface eventsListener {
        void eventsUpdated();
    }

    private void notifyRankListeners() {
        Log.i(TAG, "game.java - notify all rank listeners about new data, no of listeners: " + rankListeners.size());
        for(rankListener listener : rankListeners) {
            listener.rankUpdated();
            Log.i(TAG, "listener notified");
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice, and each detach
     * removes one occurrence.
     */
    public void attachRankListener(rankListener listener) {
        rankListeners.add(listener);
        Log.i(TAG, "game - listener attached");
    }

    public void detachRankListener(rankListener listener) {
        rankListeners.remove(listener);
        Log.i(TAG, "game - listener detached");
    }

    /**
     * Returns the first event in list order that is public (event_public == 1), not subscribed,
     * not finished, and whose start in epoch seconds is before now. For example, start 100 with a
     * clock at 200 s counts as started. It returns 0 when none fits.
     */
    public int getInvitationEventId() {

        for(EventItemData event : events) {
            boolean finished = event.finished();
            boolean started = event.start < System.currentTimeMillis()/1000;

            if(!event.subscribed && started && !finished && event.event_public == 1)
                return event.id;
        }

        return 0;
    }

    private void notifyEventsListeners() {
        Log.i(TAG, "game.java - notify all events listeners about new data, no of listeners: " + eventsListeners.size());
        for(eventsListener listener : eventsListeners) {
            listener.eventsUpdated();
            Log.i(TAG, "listener notified");
        }
    }

    public void attachEventsListener(eventsListener listener) {
        eventsListeners.add(listener);
        Log.i(TAG, "game - events listener attached");
    }

    public void detachEventsListener(eventsListener listener) {
        eventsListeners.remove(listener);
        Log.i(TAG, "game - events listener detached");
    }

    /**
     * Forgets every found dwarf id in memory only; "ever_found" in SharedPreferences is not
     * touched.
     */
    public void clearFound() {
        poi_found.clear();
    }
}
