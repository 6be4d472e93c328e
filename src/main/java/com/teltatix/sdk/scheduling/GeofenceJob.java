/*
 * Enqueues a one-off job that hands a geofence work intent to CollectingJobService, marked by a
 * JOB_TYPE_KEY extra. It bypasses the base class's pending-job check: scheduleJob enqueues
 * directly, and isJobChanged reports a change unconditionally.
 */
package com.teltatix.sdk.scheduling;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.teltatix.sdk.data.CollectingJobService;

public class GeofenceJob extends JobSchedulingBase {

    private Intent intent;

    public GeofenceJob(Intent workIntent) {
        intent = workIntent;
    }

    @Override
    protected JobInfo buildJobInfo(Context context) {
        PersistableBundle bundle = new PersistableBundle();
        // This extra value is what separates this job from WifiScanJob, which targets the same
        // service with a different JOB_TYPE_KEY.
        bundle.putString("JOB_TYPE_KEY", "com.teltatix.sdk.GEOFENCE_TRANSITIONS");

        return new JobInfo.Builder(getJobId(), new ComponentName(context, CollectingJobService.class))
                .setRequiresBatteryNotLow(true)
                .setExtras(bundle)
                .build();
    }

    @Override
    protected boolean isJobChanged(JobInfo jobInfo, JobInfo newJobInfo) {
        return true;
    }

    @Override
    protected void scheduleJob(Context context, JobScheduler jobScheduler) {
        // The intent travels as a JobWorkItem rather than in the extras.
        jobScheduler.enqueue(buildJobInfo(context), new JobWorkItem(intent));
    }

    @Override
    protected int getJobId() {
        return 92476;
    }
}
