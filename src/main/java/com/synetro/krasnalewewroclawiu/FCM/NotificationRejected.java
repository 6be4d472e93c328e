/*
 * Tells the user they were rejected from an event. The event name is the title, and a tap opens
 * EventActivity for that event. The fixed id 666 and request code 0 mean each new rejection
 * replaces the previous notification and updates the tap target to the latest eventId.
 */
package com.synetro.krasnalewewroclawiu.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.synetro.krasnalewewroclawiu.Activities.EventActivity;
import com.synetro.krasnalewewroclawiu.R;

public class NotificationRejected {
    Context c;
    public NotificationRejected(Context context) {
        c = context;
    }

    void show(FCMData data) {
        Log.i("FCM", "joined");

        int id = 666;

        // The title comes straight from data.eventName; the body text is the fixed rejection
        // string.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c, "new_poi")
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(data.eventName)
                        .setColor(c.getResources().getColor(R.color.colorPrimary))
                        .setContentText(c.getString(R.string.notification_rejected))
                        .setAutoCancel(true);

        Intent resultIntent = new Intent(c, EventActivity.class);
        // EventActivity receives only the event id, under the key "eventId".
        resultIntent.putExtra("eventId", data.eventId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no tag, this id is the same slot NotificationPhotoReport uses, so a rejection and a
        // photo report replace one another.
        mNotificationManager.notify(id, notification);
    }

    private int getNotificationIcon() {
        return R.drawable.log;
    }
}
