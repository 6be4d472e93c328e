/*
 * Builds the broadcast PendingIntent that routes alarms to ScheduledTaskReceiver, keyed by request
 * code.
 */
package com.teltatix.sdk.scheduling;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class PendingIntentFactory {

    /* Create PendingIntent with request code */
    protected PendingIntent createPendingIntent(Context context, int requestCode) {
        // NLS
        Intent i = new Intent(null, Uri.parse("request_code:" + requestCode), context, ScheduledTaskReceiver.class);
        // The code is stored twice: the data URI makes intents with different codes distinct to
        // Intent.filterEquals, and the extra is what the receiver reads.
        i.putExtra("request_code", requestCode);

        return PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
