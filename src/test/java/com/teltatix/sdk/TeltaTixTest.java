/*
 * Drives the SDK's collecting, reporting and opt-out jobs through Robolectric's job scheduler,
 * Wi-Fi, location and log shadows, then checks what the report server received and what the SDK
 * left in its database and preferences. Before each test, setUp runs TestHost.start, so server
 * records are emptied, static fields are reset and content providers are set up again. A test
 * finds a scheduled job by id with pendingJob and hands it to runJob, which builds the
 * JobParameters, starts the service and polls through await until the job reports itself finished.
 * ReportServer's static reports, optOuts, status and settings are shared with the SDK's HTTP
 * calls, so tests set them before a job and read them after it.
 */
package com.teltatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.synetro.krasnalewewroclawiu.Activities.SplashActivity;
import com.synetro.krasnalewewroclawiu.JustTag;
import com.synetro.krasnalewewroclawiu.TestHost;
import com.synetro.krasnalewewroclawiu.Utils.PrivacyPolicy;
import com.teltatix.sdk.data.CollectingJobService;
import com.teltatix.sdk.model.NamedMeasurement;
import com.teltatix.sdk.model.WifiConnectionInfo;
import com.teltatix.sdk.model.WifiScanResult;
import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.reporting.ReportGate;
import com.teltatix.sdk.reporting.SendingJobService;
import com.teltatix.sdk.sending.SendingGate;
import com.teltatix.sdk.storage.DatabaseHelper;
import com.teltatix.sdk.storage2.GeofenceDao;
import com.teltatix.sdk.storage2.WifiInfoDao;
import com.teltatix.sdk.storage2.WifiScanResultDao;
import com.teltatix.sdk.util.ErrorStatistics;
import com.teltatix.sdk.util.InstalledAppsPermissionDialogFragment;
import com.teltatix.sdk.util.WifiConfigurationBuilder;
import com.teltatix.sdk.util.WifiHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import reportserver.ReportServer;

/**
 * The SDK's jobs as the app and Android run them (Robolectric's job scheduler, Wi-Fi and location
 * managers as the host), against the report-server stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TeltaTixTest {

    /**
     * One hour in milliseconds, used both as the bucket size for DAO queries and as the unit for
     * moving report timestamps back.
     */
    private static final long HOUR = 3600000L;

    /**
     * Set anew in setUp for every test; every system service and preference below is reached
     * through it.
     */
    private Application app;

    /**
     * TestHost.start must come before reading the application, because it clears the servers and
     * static state that the SDK's jobs read during the test.
     */
    @Before
    public void setUp() {
        // the report-server stand-in, and the SDK's host setting pointing at it
        TestHost.start();
        // Krasnalove.onCreate has initialized the SDK and set JustTag.started
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void justTagSchedulesTheJobsWithConsentAndCancelsThemWithAnOptOutWhenWithdrawn() {
        // the splash sets the remote flags' defaults (JustTag on)
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With consent, job 12738 (the collecting job used below) and job 21571 (the reporting
        // job) must be pending and the opt-out job 21572 must not; withdrawing consent reverses
        // all three.
        PrivacyPolicy.setJustTag(app, true);
        JustTag.onResume(app);
        assertTrue(TeltaTix.isReportingEnabled());
        assertNotNull(pendingJob(12738));
        assertNotNull(pendingJob(21571));
        assertNull(pendingJob(21572));

        PrivacyPolicy.setJustTag(app, false);
        JustTag.onResume(app);
        assertFalse(TeltaTix.isReportingEnabled());
        assertNull(pendingJob(12738));
        assertNull(pendingJob(21571));
        assertNotNull(pendingJob(21572));
        // The opt-out job has only been scheduled, not run, so nothing has acknowledged the
        // opt-out yet.
        assertFalse(InternalPrefs.isOptOutAcknowledged(app));
    }

    @Test
    public void wifiScanJobStoresScanResultsAndConnectionWithLocation() throws Exception {
        TeltaTix.setReportingEnabled(true);
        // The job reads scan results and the current connection from WifiManager and the last
        // known GPS fix from LocationManager, so both permissions are granted before any of it is
        // set up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        ScanResult scan = ShadowScanResult.newInstance("Rynek", "aa:bb:cc:00:00:01", "[ESS]", -60, 2412);
        // ScanResult.timestamp counts microseconds since boot, so elapsedRealtime in milliseconds
        // times 1000 marks the scan as taken just now.
        scan.timestamp = SystemClock.elapsedRealtime() * 1000;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("aa:bb:cc:00:00:02");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.11);
        location.setLongitude(17.03);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // Passing no work item means the proxied dequeueWork returns null the first time it is
        // asked.
        runJob(CollectingJobService.class, pendingJob(12738), null);

        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        // With HOUR as the bucket argument, the single scan comes back as one entry that carries
        // the GPS fix set above.
        List<WifiScanResult> scans = new WifiScanResultDao(db).queryBuckets(HOUR);
        assertEquals(1, scans.size());
        assertEquals("Rynek", scans.get(0).getSsid());
        assertEquals(-60, scans.get(0).getRssi());
        assertEquals(51.11, scans.get(0).getLocation().getLatitude(), 1e-9);
        List<WifiConnectionInfo> connections = new WifiInfoDao(db).queryBuckets(HOUR);
        assertEquals(1, connections.size());
        assertEquals("aa:bb:cc:00:00:02", connections.get(0).getBssid());
        assertEquals("COMPLETED", connections.get(0).getSupplicantState());
        assertEquals(17.03, connections.get(0).getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void geofenceTransitionBroadcastIsStoredAsVisit() throws Exception {
        TeltaTix.setReportingEnabled(true);
        // what the location host sends to the receiver the geofences were registered with
        Intent transition = new Intent("com.teltatix.sdk.GEOFENCE_TRANSITIONS").setClass(app, SystemEventsReceiver.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{"rynek"});
        app.sendBroadcast(transition);
        // Idling the main looper delivers the broadcast to SystemEventsReceiver, which must leave
        // job 92476 pending; the same intent is then given to runJob as that job's work item.
        shadowOf(Looper.getMainLooper()).idle();

        // the job scheduler hands the enqueued transition to the job
        runJob(CollectingJobService.class, pendingJob(92476), transition);

        List<NamedMeasurement> visits = new GeofenceDao(new DatabaseHelper(app).getReadableDatabase()).queryAll();
        assertEquals(1, visits.size());
        assertEquals("rynek", visits.get(0).getName());
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, visits.get(0).getTransition());
    }

    @Test
    public void reportingJobSendsStoredRowsPurgesReportedOnesAndBacksOffAfterFailure() throws Exception {
        TeltaTix.setReportingEnabled(true);
        long now = System.currentTimeMillis();
        // the last report went out 3 hours ago and carried the older row
        InternalPrefs.ReportingPrefs.setReportTimestamp(app, now - 3 * HOUR);
        WifiScanResultDao scans = new WifiScanResultDao(new DatabaseHelper(app).getWritableDatabase());
        // The last report was 3 hours ago, so the row from 4 hours ago counts as reported and the
        // row from one minute ago is new; only "new" may appear in the payload.
        scans.insertResult(scan("reported", now - 4 * HOUR));
        scans.insertResult(scan("new", now - 60000));

        runJob(SendingJobService.class, pendingJob(21571), null);

        assertEquals(1, ReportServer.reports.size());
        JSONArray sent = new JSONObject(ReportServer.reports.get(0)).getJSONArray("wifi_scans");
        assertEquals(1, sent.length());
        assertEquals("new", sent.getJSONObject(0).getString("ssid"));
        // A successful send moves the report timestamp to the send time, which is at or after now.
        // One of the two stored rows remains afterwards.
        assertTrue(InternalPrefs.ReportingPrefs.getReportTimestamp(app) >= now);
        assertTrue(InternalPrefs.ApiPrefs.isFirstReportSent(app));
        assertEquals(1, scans.count());

        // The timestamp is moved back 3 hours again so the report is due; with a 500 answer no
        // second report is recorded and the first backoff step, 5 minutes, is stored.
        ReportServer.status = 500;
        InternalPrefs.ReportingPrefs.setReportTimestamp(app, now - 3 * HOUR);
        runJob(SendingJobService.class, pendingJob(21571), null);
        assertEquals(1, ReportServer.reports.size());
        assertEquals(5 * 60000L, InternalPrefs.ReportingPrefs.getReportingBackoff(app));
        assertEquals(ErrorStatistics.ErrorCodes.REPORT_BACKOFF, ReportGate.getBlockReason(app));
    }

    @Test
    public void optOutJobSendsAdvertisingIdAndIsAcknowledged() throws Exception {
        TeltaTix.setReportingEnabled(true);
        // Turning reporting on and then off leaves the opt-out job 21572 pending for runJob.
        TeltaTix.setReportingEnabled(false);

        JobService service = runJob(SendingJobService.class, pendingJob(21572), null);

        // The server must have received exactly one opt-out, carrying the advertising id that
        // AdvertisingIdClient gives for this app.
        assertEquals(Collections.singletonList(AdvertisingIdClient.getAdvertisingIdInfo(app).getId()), ReportServer.optOuts);
        assertTrue(InternalPrefs.isOptOutAcknowledged(app));
        // An acknowledged opt-out finishes the job without asking the scheduler to run it again.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void integrationCheckLogsManifestStateAndSendsBasicReport() throws Exception {
        // verifyIntegration sends its basic report off the test thread, so the test polls until
        // the server has it.
        new IntegrationChecker(app).verifyIntegration();
        await(() -> ReportServer.reports.size() == 1);

        JSONObject report = new JSONObject(ReportServer.reports.get(0));
        assertEquals(app.getPackageName(), report.getString("package_name"));
        assertFalse(report.has("wifi_scans"));
        // The connection line is logged only after the server answers, so it is awaited too; the
        // manifest lines are checked directly after that.
        await(() -> logged("Connecting to server ...ok (200)"));
        assertTrue(logged("Service com.teltatix.sdk.data.DataCollectingService ...ok"));
        assertTrue(logged("Broadcast Receiver com.teltatix.sdk.scheduling.ScheduledTaskReceiver ...ok"));
        assertTrue(logged("Permission android.permission.WAKE_LOCK ...ok"));
        assertTrue(logged("com.google.android.gms.version ...ok"));
    }

    @Test
    public void installedAppsConsentIsRecordedAndSaveNetworkAddsThenUpdatesTheNetwork() {
        // A bare Activity hosts the dialog fragment; executePendingTransactions makes getDialog
        // non-null before the positive button is clicked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InstalledAppsPermissionDialogFragment dialog = new InstalledAppsPermissionDialogFragment();
        dialog.show(activity.getFragmentManager(), "consent");
        activity.getFragmentManager().executePendingTransactions();
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handler, which must store the collectingInstalledApps preference
        // as true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InternalPrefs.getPrefs(app).getBoolean("collectingInstalledApps", false));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        assertTrue(WifiHelper.saveNetwork(app, new WifiConfigurationBuilder().setSsid("Krasnale")
                .setPassword("haslo123").setSecurityMode(WifiConfigurationBuilder.SecurityMode.PSK).build()));
        // Saving the same SSID a second time updates the stored network instead of adding one, so
        // exactly one network remains and it has the second password.
        assertTrue(WifiHelper.saveNetwork(app, new WifiConfigurationBuilder().setSsid("Krasnale")
                .setPassword("nowe4567").setSecurityMode(WifiConfigurationBuilder.SecurityMode.PSK).build()));
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        // The SSID and preshared key are expected in double quotes, as WifiConfiguration stores
        // text values.
        assertEquals("\"Krasnale\"", networks.get(0).SSID);
        assertEquals("\"nowe4567\"", networks.get(0).preSharedKey);
        // with no security mode set, the network is an open one
        assertTrue(new WifiConfigurationBuilder().setSsid("Rynek").build().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void reportIsDueAfterTheIntervalAndOutsideTheBackoffWhichStepsUpOnFailures() throws Exception {
        long now = System.currentTimeMillis();
        // The last report was 20 minutes ago, which is under the reporting interval, so the gate
        // blocks with REPORT_NOT_DUE and an unforced send does nothing.
        InternalPrefs.ReportingPrefs.setReportTimestamp(app, now - 20 * 60000);
        assertEquals(ErrorStatistics.ErrorCodes.REPORT_NOT_DUE, ReportGate.getBlockReason(app));
        assertFalse(ReportGate.isReportDue(app));
        ReportGate.sendGated(app, false);
        assertEquals(0, ReportServer.reports.size());

        // a forced report waits only 15 minutes; its failure starts the backoff, 5, 15, 60 minutes, then none
        ReportServer.status = 503;
        // A forced send only needs 15 minutes since the last report, and 20 have passed, so it is
        // sent; the 503 answer sets the first backoff step of 5 minutes.
        ReportGate.sendGated(app, true);
        assertEquals(ErrorStatistics.ErrorCodes.REPORT_BACKOFF, ReportGate.getBlockReason(app));
        // Each further failed finishReport moves the backoff one step: 5 becomes 15, 15 becomes
        // 60, and 60 becomes 0.
        long[] steps = {15, 60, 0};
        for (long minutes : steps) {
            ReportGate.finishReport(app);
            assertEquals(minutes * 60000, InternalPrefs.ReportingPrefs.getReportingBackoff(app));
        }
        // With no backoff and the last report 3 hours back, the block reason is 0, meaning nothing
        // stops a report.
        InternalPrefs.ReportingPrefs.setReportTimestamp(app, now - 3 * HOUR);
        assertEquals(0, ReportGate.getBlockReason(app));

        // a sent report clears the backoff and keeps the server's settings with the types they are read with
        ReportServer.status = 200;
        // The report interval is put as a long and the bucket size as an int; both must come back
        // from SdkSettings as longs, 10800000 and 600000.
        ReportServer.settings.put("FREQUENCY_REPORTING", 3 * HOUR);
        ReportServer.settings.put("EVENTS_BUCKET_MILLIS", 600000);
        ReportGate.finishReport(app);
        assertEquals(1, ReportServer.reports.size());
        assertEquals(3 * HOUR, SdkSettings.getFrequencyReporting(app));
        assertEquals(600000L, SdkSettings.getEventsBucketMillis(app));
        // The successful send sets a fresh report timestamp, so the next report is not due yet.
        assertEquals(ErrorStatistics.ErrorCodes.REPORT_NOT_DUE, ReportGate.getBlockReason(app));
    }

    @Test
    public void optOutIsAcknowledgedOnlyOnA2xxAnswer() {
        // The flag is cleared first so that the 500 answer is seen leaving it false rather than it
        // being true from earlier.
        InternalPrefs.setOptOutAcknowledged(app, false);
        ReportServer.status = 500;
        assertFalse(SendingGate.handleOptOut(app));
        assertFalse(InternalPrefs.isOptOutAcknowledged(app));

        ReportServer.status = 200;
        assertTrue(SendingGate.handleOptOut(app));
        assertTrue(InternalPrefs.isOptOutAcknowledged(app));
        // Only one opt-out appears at the server after both calls.
        assertEquals(1, ReportServer.optOuts.size());
    }

    /**
     * Returns null when no job with this id is scheduled; runJob fails on that null.
     */
    private JobInfo pendingJob(int id) {
        return app.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    /**
     * Timestamp and scannedAt get the same value, so the row is placed by that one time against
     * the report timestamp.
     */
    private static WifiScanResult scan(String ssid, long time) {
        WifiScanResult result = new WifiScanResult();
        result.setSsid(ssid);
        result.setTimestamp(time);
        result.setScannedAt(time);
        return result;
    }

    /** Starts the job service with the scheduled job as the job scheduler does and waits until it finishes. */
    private <T extends JobService> T runJob(Class<T> serviceClass, JobInfo job, Intent work) throws Exception {
        // The one-element array holds at most one work item; dequeueWork hands it out once and
        // then returns null.
        assertNotNull(job);
        final JobWorkItem[] queue = {work == null ? null : new JobWorkItem(work)};
        Binder callback = new Binder();
        // The proxy answers for the system side of a job: dequeueWork and completeWork serve the
        // queue, asBinder returns the Binder, and every other call returns null.
        IJobCallback system = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "dequeueWork":
                            JobWorkItem next = queue[0];
                            queue[0] = null;
                            return next;
                        case "completeWork":
                            return true;
                        case "asBinder":
                            return callback;
                        default:
                            return null;
                    }
                });
        // attachInterface lets queryLocalInterface on the Binder return the proxy within this
        // process, so the service talks to it directly.
        callback.attachInterface(system, IJobCallback.class.getName());
        JobParameters params = new JobParameters(callback, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);

        T service = Robolectric.setupService(serviceClass);
        // onStartJob must return true, meaning the work continues in the background; the test then
        // waits until the shadow records that jobFinished was called.
        assertTrue(service.onStartJob(params));
        await(() -> shadowOf(service).getIsJobFinished());
        return service;
    }

    private static boolean logged(String message) {
        // Only messages logged under the integration checker's tag are searched, and a message
        // must match exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KoalaSDK/Integration")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    /** Lets background threads and the main looper run until the condition holds (at most 10 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop makes up to 1000 checks, 10 ms apart, about 10 seconds in all. The final assert
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
