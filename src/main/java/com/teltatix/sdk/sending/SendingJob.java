/*
 * Defines the opt-out job: id 21572, handled by SendingJobService, runs once any network is
 * available and stays scheduled across reboots.
 */
package com.teltatix.sdk.sending;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.teltatix.sdk.reporting.SendingJobService;
import com.teltatix.sdk.scheduling.JobSchedulingBase;

public class SendingJob extends JobSchedulingBase {

    @Override
    protected JobInfo buildJobInfo(Context context) {
        return new JobInfo.Builder(getJobId(), new ComponentName(context, SendingJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();
    }

    @Override
    protected boolean isJobChanged(JobInfo jobInfo, JobInfo otherJobInfo) {
        return !(jobInfo.getNetworkType() == otherJobInfo.getNetworkType()
                && jobInfo.isPersisted() == otherJobInfo.isPersisted());
    }

    @Override
    protected int getJobId() {
        return 21572;
    }
}
