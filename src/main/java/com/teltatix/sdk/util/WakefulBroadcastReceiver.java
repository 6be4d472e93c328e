package com.teltatix.sdk.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * A receiver that starts services while holding a partial wake lock. startWakefulService starts
 * the service and keeps the device awake, the service calls completeWakefulIntent with the same
 * intent when its work is done. Needs the WAKE_LOCK permission.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String WAKE_LOCK_ID_EXTRA = "com.teltatix.sdk.WAKE_LOCK_ID";

    // A lock is released after a minute even if the service never reports back.
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    /**
     * Starts the service of the intent and holds a wake lock for it. Returns the started
     * component, or null when the service could not be found; then no lock is held.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wakeLocks) {
            int id = nextId;
            nextId = (nextId == Integer.MAX_VALUE) ? 1 : nextId + 1;

            intent.putExtra(WAKE_LOCK_ID_EXTRA, id);
            ComponentName component = context.startService(intent);
            if (component == null) {
                return null;
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "teltatix:" + component.getShortClassName());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT);
            wakeLocks.put(id, wakeLock);
            return component;
        }
    }

    /**
     * Releases the wake lock taken for the intent. Returns false when the intent carries none or
     * it was already released.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = (intent != null) ? intent.getIntExtra(WAKE_LOCK_ID_EXTRA, 0) : 0;
        if (id == 0) {
            return false;
        }

        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }

            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
