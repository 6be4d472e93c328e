/*
 * Runs two scheduled jobs, told apart by job id: 21572 retries an opt-out acknowledgement and
 * 21571 sends a report. Each job it accepts starts an AsyncTask and returns true, so the system
 * keeps the job running. The task's onPostExecute calls jobFinished and then drops its reference
 * to the service. onStopJob cancels any task still held, and only the opt-out job asks to be
 * rescheduled.
 */
package com.teltatix.sdk.reporting;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.teltatix.sdk.TeltaTix;
import com.teltatix.sdk.data.purge.SessionDataCleaner;
import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.scheduling.ScanInterval;
import com.teltatix.sdk.sending.SendingGate;
import com.teltatix.sdk.util.DatabaseCleaner;

public class SendingJobService extends JobService {
    private AsyncTask<Void, Void, Void> reportingTask;
    private AsyncTask<Void, Void, Boolean> checkTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Unknown ids return false, which tells the system no work is running.
        switch (jobParameters.getJobId()) {
            default:
                return false;
            // The same id that SendingJob schedules.
            case 21572:
                checkTask = new OptOutCheckTask(this, jobParameters);
                checkTask.execute();
                return true;
            case 21571:
                // The job can start in a fresh process, so the SDK is initialised before its state
                // is read.
                if(!TeltaTix.initialized) {
                    TeltaTix.initialize(this);
                }

                if (!TeltaTix.isReportingEnabled()) {
                    return false;
                }

                // Skip if the last report was less than 15 minutes ago
                long reportTimestamp = InternalPrefs.ReportingPrefs.getReportTimestamp(this);
                // A report at time T blocks starts until T + 15 minutes; a clock set backwards
                // keeps skipping until that point is passed again.
                if (System.currentTimeMillis() < (reportTimestamp + ScanInterval.FIFTEEN_MINUTES.getIntervalMillis())) {
                    return false;
                }

                reportingTask = new SendingTask(this, jobParameters);
                reportingTask.execute();
                return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if(checkTask != null) {
            checkTask.cancel(false);
            checkTask = null;
        }
        if(reportingTask != null) {
            reportingTask.cancel(false);
            reportingTask = null;
        }
        // Returning true asks the system to reschedule the job. Only the opt-out id 21572 returns
        // true, so a stopped report job is not retried from here. cancel(false) lets a running
        // doInBackground finish, but a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so jobFinished is not called for it.
        return jobParameters.getJobId() == 21572;
    }

    private static class SendingTask extends AsyncTask<Void, Void, Void> {
        private final JobParameters params;
        private JobService service;

        SendingTask(JobService service, JobParameters params) {
            this.service = service;
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The two cleaners run only when ReportGate says a report is due, and finishReport is
            // called after both of them.
            if (ReportGate.isReportDue(service)) {
                SessionDataCleaner.clean(service, "sending");
                DatabaseCleaner.cleanOversizedDatabase(service);
                ReportGate.finishReport(service);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            service.jobFinished(params, false);
            service = null;
        }
    }

    private static class OptOutCheckTask extends AsyncTask<Void, Void, Boolean> {
        private final JobParameters params;
        private JobService service;

        OptOutCheckTask(JobService service, JobParameters params) {
            this.service = service;
            this.params = params;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return SendingGate.handleOptOut(service);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result, from an unreachable server or a failed commit, asks the system to
            // retry; true ends the job.
            service.jobFinished(params, !result);
            service = null;
        }
    }
}
