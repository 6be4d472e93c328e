/*
 * Shows the "new dwarf" notification and keeps one deferred copy of it in the "prefs" shared
 * preferences. show builds the notification on the "new_poi" channel, and a tap on it opens
 * MainActivity with the dwarf id. storeNewNotification saves an id and name pair without showing
 * anything. A later processPendingNotification reads that pair, clears it and shows it if the id
 * is positive. Only one pair is held at a time, so a second store before processing overwrites the
 * first.
 */
package com.synetro.krasnalewewroclawiu.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.R;

public class NotificationNewDwarf {
    /**
     * Both keys describe the same single pending notification and are written and removed
     * together.
     */
    private static final String SHARED_PREFS_STORED_NOTIFICATION_ID_KEY = "storedNewNotification";
    private static final String SHARED_PREFS_STORED_NOTIFICATION_NAME_KEY = "storedNewNotificationName";

    Context c;
    public NotificationNewDwarf(Context context) {
        c = context;
    }

    /**
     * The dwarf id serves as the notify id and as the PendingIntent request code, so each dwarf
     * gets one notification slot.
     */
    void show(int id, String text) {
        Log.i("FCM", "id:"+ id);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c, "new_poi")
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(c.getString(R.string.notification_new_dwarf_title))
                        .setColor(c.getResources().getColor(R.color.colorPrimary))
                        .setContentText(text)
                        .setAutoCancel(true);

        Intent resultIntent = new Intent(c, MainActivity.class);
        resultIntent.putExtra("id", id);
        resultIntent.putExtra("source", "notification");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        stackBuilder.addNextIntent(resultIntent);
        // The id as request code gives each dwarf's notification its own PendingIntent, so a tap
        // opens that notification's dwarf; a repeat for the same id updates its extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        id,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the visible notification for that dwarf rather
        // than adding a second one.
        mNotificationManager.notify(id, notification);
    }

    private int getNotificationIcon() {
        return R.drawable.log;
    }

    public void processPendingNotification() {
        Log.i("FCM", "Process pending notifications");
        SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // With nothing stored the defaults apply: id 0 and an empty name, which the id > 0 check
        // below turns into "nothing to show".
        int id = prefs.getInt(SHARED_PREFS_STORED_NOTIFICATION_ID_KEY, 0);
        String name = prefs.getString(SHARED_PREFS_STORED_NOTIFICATION_NAME_KEY, "");

        // The pair is removed before anything is shown, so calling this twice in a row shows a
        // stored notification at most once.
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(SHARED_PREFS_STORED_NOTIFICATION_ID_KEY);
        ed.remove(SHARED_PREFS_STORED_NOTIFICATION_NAME_KEY);
        ed.apply();

        // Zero or negative ids count as "no pending notification".
        if (id > 0) {
            Log.i("FCM", "show pending notification: " + id);
            show(id, name);
        }
    }

    /**
     * Only stores the pair; nothing appears until processPendingNotification runs, and a new call
     * overwrites any unprocessed pair.
     */
    public void storeNewNotification(int id, String name) {
        Log.i("FCM", "storeNewNotification - " + id + " " + name);
        SharedPreferences sharedPref = c.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(SHARED_PREFS_STORED_NOTIFICATION_ID_KEY, id);
        editor.putString(SHARED_PREFS_STORED_NOTIFICATION_NAME_KEY, name);
        editor.apply();
    }
}
