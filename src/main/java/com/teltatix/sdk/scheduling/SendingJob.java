/*
 * Schedules the periodic, persisted report-sending job on SendingJobService, which needs any
 * network connection. Through the base class, the job is rescheduled only when isJobChanged finds
 * that the pending job's settings differ.
 */
package com.teltatix.sdk.scheduling;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.teltatix.sdk.reporting.SendingJobService;

public class SendingJob extends JobSchedulingBase {

    private long periodMillis;

    public SendingJob(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    @Override
    protected JobInfo buildJobInfo(Context context) {
        return new JobInfo.Builder(getJobId(), new ComponentName(context, SendingJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(periodMillis)
                .build();
    }

    @Override
    protected boolean isJobChanged(JobInfo jobInfo, JobInfo newJobInfo) {
        // Compares the fields this builder sets, plus the charging requirement.
        if (jobInfo.getNetworkType() != newJobInfo.getNetworkType()) return true;
        if (jobInfo.isPersisted() != newJobInfo.isPersisted()) return true;
        if (jobInfo.isPeriodic() !=  newJobInfo.isPeriodic()) return true;
        // Constructing with a different periodMillis makes this check true, and the job is
        // rescheduled.
        if (jobInfo.getIntervalMillis() !=  newJobInfo.getIntervalMillis()) return true;
        if (jobInfo.isRequireCharging() !=  newJobInfo.isRequireCharging()) return true;

        return false;
    }

    @Override
    protected int getJobId() {
        // Job ids must differ between jobs, because scheduling with an existing id replaces that
        // job.
        return 21571;
    }
}
