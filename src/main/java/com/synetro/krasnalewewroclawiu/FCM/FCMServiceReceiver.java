package com.synetro.krasnalewewroclawiu.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.synetro.krasnalewewroclawiu.Activities.DecisionActivity;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.communication.CheckUpdate;

/**
 * Receives the pushes and hands each to its notification. A new dwarf is only stored here: it is
 * shown once the data update that brings it has run (DownloadDataX).
 */
public class FCMServiceReceiver extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("FCM", "new token");
        Krasnalove.firebaseToken = token;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        FCMData data = new FCMData(remoteMessage.getData());
        Log.i("FCM", "push: " + data.type);

        // An unknown or missing type is ignored.
        if ("new_dwarf".equals(data.type)) {
            new NotificationNewDwarf(this).storeNewNotification(data.dwarfId, data.name);
            new CheckUpdate(this).start();
        } else if ("photo_report".equals(data.type)) {
            new NotificationPhotoReport(this).show(data);
        } else if ("rejected".equals(data.type)) {
            new NotificationRejected(this).show(data);
        } else if ("join_request".equals(data.type)) {
            showJoinRequest(data);
        }
    }

    /**
     * Asks an event's organizer about a player who wants to join; a tap opens DecisionActivity.
     */
    private void showJoinRequest(FCMData data) {
        // Its own fixed id, so a newer request replaces one still shown.
        int id = 667;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "new_poi")
                        .setSmallIcon(R.drawable.log)
                        .setContentTitle(data.eventName)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentText(getString(R.string.decision_text, data.userName, data.eventName))
                        .setAutoCancel(true);

        Intent resultIntent = new Intent(this, DecisionActivity.class);
        resultIntent.putExtra("userName", data.userName);
        resultIntent.putExtra("gId", data.usergId);
        resultIntent.putExtra("eventId", data.eventId);
        resultIntent.putExtra("eventName", data.eventName);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, notification);
    }
}
