/*
 * A background thread that compares the server's data timestamp with the one saved after the last
 * data download. It reads a small JSON document and takes its t field. When t is positive and
 * newer than the stored lastUpdate, it starts another thread that runs DownloadDataX to fetch and
 * install the data file.
 */
package com.synetro.krasnalewewroclawiu.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckUpdate extends Thread {

    Context c;
    int notify_id = 0;
    private static final String TAG = "FCM";

    public CheckUpdate(Context c) {
        this.c = c;
    }

    /**
     * Reads the lastUpdate value that DownloadDataX saves after a successful install, or 0 when it
     * was never set.
     */
    public static int dataVersion(Context c) {
        SharedPreferences p = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return p.getInt("lastUpdate", 0);
    }

    public void run() {

        try {

            URL url = new URL(System.getProperty("krasnale.server", "https://game-server.example:8080") + "/public/version.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

            String inputLine;
            String downloadedContent = "";
            while ((inputLine = in.readLine()) != null)
                downloadedContent = downloadedContent + inputLine;
            in.close();

            Log.i(TAG, "version: " + downloadedContent);

            // A reply that is not a JSON object lands in the ClassCastException branch, and a
            // missing or non-integer t lands in the JSONException branch.
            JSONObject json = (JSONObject) new JSONTokener(downloadedContent).nextValue();
            int remote_time = json.getInt("t");
            Log.i(TAG,"Downloaded update time:" + remote_time);

            // A t of 0 or less counts as no data. For example, remote 120 against stored 100
            // downloads, while an equal or older value does not.
            if (remote_time > 0) {

                int local_time = dataVersion(c);
                Log.i(TAG, "check update: " + local_time + " vs remote " + remote_time);

            if (remote_time > local_time) {
                Log.i(TAG, "So, time to update");
                // The download runs on a further thread, so this thread ends at once. remote_time
                // is saved only after the new data has been written.
                new Thread(new Runnable() {
                    public void run() {
                        String dataUrl = System.getProperty("krasnale.server", "https://game-server.example:8080") + "/public/datax2.json";
                        String filename = "myfile.json";
                        new DownloadDataX(dataUrl, filename, c, remote_time).run();
                    }
                }).start();
            } else {
                Log.i(TAG, "No need to update");
            }
            }

        } catch (JSONException e) {
            // Every failure is only logged, and the stored version stays as it was, so a later
            // check can retry.
            Log.i(TAG,"exception when checking version - json exception");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.i(TAG,"exception when checking version a");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG,"exception when checking version b");
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.i(TAG,"exception when checking version c");
        }


    }

}
