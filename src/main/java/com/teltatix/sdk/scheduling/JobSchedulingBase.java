/*
 * Template for the SDK's JobScheduler jobs. Subclasses supply the JobInfo, the job id and a change
 * test, and the public schedule and cancel methods look up the system service and delegate to
 * overridable hooks. When the service is unavailable, both methods return without doing anything.
 */
package com.teltatix.sdk.scheduling;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

public abstract class JobSchedulingBase {
    protected abstract JobInfo buildJobInfo(Context context);

    protected abstract boolean isJobChanged(JobInfo jobInfo, JobInfo newJobInfo);

    protected abstract int getJobId();

    private JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    protected void scheduleJob(Context context, JobScheduler jobScheduler) {
        JobInfo jobInfo = buildJobInfo(context);
        JobInfo pendingJob = jobScheduler.getPendingJob(getJobId());
        // The job is rescheduled only when nothing is pending or the settings differ, because
        // scheduling again with the same id replaces the pending job and restarts its schedule.
        if (pendingJob == null || isJobChanged(pendingJob, jobInfo)) {
            jobScheduler.schedule(jobInfo);
        }
    }

    public void schedule(Context context) {
        JobScheduler jobScheduler = getJobScheduler(context);
        if (jobScheduler == null) return;

        scheduleJob(context, jobScheduler);
    }

    public void cancel(Context context) {
        JobScheduler jobScheduler = getJobScheduler(context);
        if (jobScheduler == null) return;

        cancelJob(context, jobScheduler);
    }

    protected void cancelJob(Context context, JobScheduler jobScheduler) {
        jobScheduler.cancel(getJobId());
    }
}
