/*
 * Schedules the periodic, persisted Wi-Fi scan job on CollectingJobService, with no network
 * requirement and a JOB_TYPE_KEY extra naming Wi-Fi scans. Through the base class, it is
 * rescheduled only when isJobChanged finds a difference from the pending job.
 */
package com.teltatix.sdk.scheduling;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.teltatix.sdk.data.CollectingJobService;

public class WifiScanJob extends JobSchedulingBase {
    private long periodMillis;

    public WifiScanJob(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    @Override
    protected JobInfo buildJobInfo(Context context) {
        PersistableBundle bundle = new PersistableBundle();
        // GeofenceJob uses the same service, and this extra value is what separates the two job
        // types.
        bundle.putString("JOB_TYPE_KEY", "com.teltatix.sdk.WIFI_SCANS");

        // NETWORK_TYPE_NONE lets the job run without any connectivity.
        return new JobInfo.Builder(getJobId(), new ComponentName(context, CollectingJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setPersisted(true)
                .setPeriodic(periodMillis)
                .setExtras(bundle)
                .build();
    }

    @Override
    protected boolean isJobChanged(JobInfo jobInfo, JobInfo newJobInfo) {
        if (jobInfo.getNetworkType() != newJobInfo.getNetworkType()) return true;
        if (jobInfo.isPersisted() != newJobInfo.isPersisted()) return true;
        if (jobInfo.isPeriodic() !=  newJobInfo.isPeriodic()) return true;
        // A change to periodMillis shows up here and triggers rescheduling.
        if (jobInfo.getIntervalMillis() !=  newJobInfo.getIntervalMillis()) return true;

        // isRequireBatteryNotLow() is available from API level 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This builder never sets battery-not-low, so this check is true only when the pending
            // job has it set.
            if (jobInfo.isRequireBatteryNotLow() !=  newJobInfo.isRequireBatteryNotLow()) return true;
        }

        return false;
    }

    @Override
    protected int getJobId() {
        // This id must differ from the ids of SendingJob and GeofenceJob so that the jobs do not
        // replace one another.
        return 12738;
    }
}
