/*
 * Tells the user that a photo was reported, with sound and a red light. A tap opens UserDetails
 * for the user and dwarf named in the FCMData. The notification id is fixed, so each new report
 * replaces the previous one still on screen. The PendingIntent uses request code 0 with
 * FLAG_UPDATE_CURRENT, so its extras always carry the latest report's data.
 */
package com.synetro.krasnalewewroclawiu.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.synetro.krasnalewewroclawiu.Activities.UserDetails;
import com.synetro.krasnalewewroclawiu.R;

class NotificationPhotoReport {
    Context c;
    /**
     * The argument is stored as the Context used for strings, resources and system services, so
     * FCMServiceReceiver is a Context subtype.
     */
    public NotificationPhotoReport(FCMServiceReceiver context) {
        c = context;
    }

    public void show(FCMData data) {
        Log.i("FCM", "show photo report notification ");

        // The fixed id is also used by NotificationRejected, and with no tag the two share one
        // slot, so either replaces the other.
        int id = 666;

        // On Android 8 and later the "new_poi" channel's settings govern light and sound;
        // setLights and setDefaults only affect older releases.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c, "new_poi")
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(c.getString(R.string.notification_photo_reported))
                        .setColor(c.getResources().getColor(R.color.colorPrimary))
                        .setContentText(c.getString(R.string.notification_photo_reported_subtitle))
                        .setLights(Color.RED, 300, 3000)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true);

        Intent resultIntent = new Intent(c, UserDetails.class);
        // UserDetails receives the reporting user's gId and the dwarf id under the keys "gId" and
        // "dwarfId".
        resultIntent.putExtra("gId", data.usergId);
        resultIntent.putExtra("dwarfId", data.dwarfId);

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
        mNotificationManager.notify(id, notification);
    }

    private int getNotificationIcon() {
        return R.drawable.log;
    }
}
