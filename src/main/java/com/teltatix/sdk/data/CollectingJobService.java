package com.teltatix.sdk.data;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.os.AsyncTask;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.teltatix.sdk.TeltaTix;
import com.teltatix.sdk.model.NamedMeasurement;
import com.teltatix.sdk.storage.DatabaseHelper;
import com.teltatix.sdk.storage2.GeofenceDao;
import com.teltatix.sdk.util.ExceptionLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * From Android O on, runs the jobs WifiScanJob and GeofenceJob schedule, told apart by JOB_TYPE_KEY:
 * Wi-Fi scan results are stored as DataCollectingService stores them, geofence transitions as
 * visits. The work runs in an AsyncTask, off the main thread.
 */
public class CollectingJobService extends JobService {

    private static final String WIFI_SCANS = "com.teltatix.sdk.WIFI_SCANS";
    private static final String GEOFENCE_TRANSITIONS = "com.teltatix.sdk.GEOFENCE_TRANSITIONS";

    private AsyncTask<Void, Void, Void> collectingTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        String jobType = jobParameters.getExtras().getString("JOB_TYPE_KEY");
        if (!WIFI_SCANS.equals(jobType) && !GEOFENCE_TRANSITIONS.equals(jobType)) {
            return false;
        }

        // The job can start in a fresh process before the SDK has been initialized.
        if (!TeltaTix.initialized) {
            TeltaTix.initialize(this);
        }

        if (!TeltaTix.isReportingEnabled()) {
            return false;
        }

        collectingTask = new CollectingTask(this, jobParameters, jobType);
        collectingTask.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (collectingTask != null) {
            collectingTask.cancel(false);
            collectingTask = null;
        }
        // Transitions not yet stored are delivered again only if the job is rescheduled.
        return GEOFENCE_TRANSITIONS.equals(jobParameters.getExtras().getString("JOB_TYPE_KEY"));
    }

    private static class CollectingTask extends AsyncTask<Void, Void, Void> {
        private final JobParameters params;
        private final String jobType;
        private JobService service;

        CollectingTask(JobService service, JobParameters params, String jobType) {
            this.service = service;
            this.params = params;
            this.jobType = jobType;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (WIFI_SCANS.equals(jobType)) {
                    DataCollectingService.collectWifiScanResults(service);
                } else {
                    storeGeofenceTransitions();
                }
            } catch (Exception ex) {
                ExceptionLogger.logException(ex);
            }
            return null;
        }

        /**
         * Each work item holds one transition broadcast. Every geofence it names is stored as a
         * visit, with its transition.
         */
        private void storeGeofenceTransitions() {
            DatabaseHelper helper = new DatabaseHelper(service);
            try {
                GeofenceDao geofenceDao = new GeofenceDao(helper.getWritableDatabase());
                JobWorkItem work;
                while ((work = params.dequeueWork()) != null) {
                    GeofencingEvent event = GeofencingEvent.fromIntent(work.getIntent());
                    if (event != null && !event.hasError() && event.getTriggeringGeofences() != null) {
                        List<NamedMeasurement> visits = new ArrayList<NamedMeasurement>();
                        for (Geofence geofence : event.getTriggeringGeofences()) {
                            NamedMeasurement visit = new NamedMeasurement();
                            visit.setName(geofence.getRequestId());
                            visit.setTimestamp(System.currentTimeMillis());
                            visit.setTransition(event.getGeofenceTransition());
                            visits.add(visit);
                        }
                        geofenceDao.insertAll(visits);
                    }
                    params.completeWork(work);
                }
            } finally {
                helper.close();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            service.jobFinished(params, false);
            service = null;
        }
    }
}
