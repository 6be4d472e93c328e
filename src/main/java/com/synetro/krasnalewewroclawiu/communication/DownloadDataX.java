/*
 * Downloads the encrypted data document, decrypts it with MCrypt and writes the plain text into
 * the app's files directory. It then resets POIs, saves the given update time as lastUpdate and
 * processes any pending new-dwarf notification. CheckUpdate calls run directly on its own
 * background thread. The time is saved only after decryption and writing succeed, so a failed run
 * leaves the old version in place for the next check.
 */
package com.synetro.krasnalewewroclawiu.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.synetro.krasnalewewroclawiu.FCM.NotificationNewDwarf;
import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.Utils.MCrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class DownloadDataX extends Thread {
    private String sourceUrl;
    private String fileName;
    private Context c;
    private static final String TAG = "FCM";
    private int updateTime;

    public DownloadDataX(String sourceUrl, String fileNameSuffix, Context c, int updateTime) {
        this.c = c;
        this.sourceUrl = sourceUrl;
        // The suffix is joined under getFilesDir, e.g. myfile.json becomes <files
        // dir>/myfile.json.
        fileName = c.getFilesDir() + "/" + fileNameSuffix;
        this.updateTime = updateTime;
    }

    public void run() {
        try {
            long timeStart = System.currentTimeMillis();
            Log.i(TAG,"download X url:" + sourceUrl);
            Log.d(TAG,"downloaded X file name:" + fileName);

            URL url = new URL(sourceUrl);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

            String inputLine;
            String outputFileContent = "";
            while ((inputLine = in.readLine()) != null)
                outputFileContent = outputFileContent + inputLine;
            in.close();

            Log.i(TAG,"donwloaded X content: " + outputFileContent);

            // process JSON data
            MCrypt crypt = new MCrypt();
            try {
                // Any decryption or write failure returns before the reset and before lastUpdate
                // is saved.
                byte[] bDecrypted = crypt.decrypt(outputFileContent);
                String sDecrypted = new String(bDecrypted, "UTF-8");
                File file = new File(fileName);
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    // getBytes uses the platform default charset, which is UTF-8 on Android and
                    // matches the decoding above.
                    fOut.write(sDecrypted.getBytes());
                }
            }
            catch (Exception e) {
                Log.i("MyApp","something wrong when decrypting..." + e.getMessage());
                e.printStackTrace();
                return;
            }

            Log.i(TAG,"pois reset");

            // Runs only once the new file has been written completely.
            POIs.reset(c);

            long timeEnd = System.currentTimeMillis();
            // Whole seconds, truncated, e.g. 2500 ms logs 2.
            long dt = (timeEnd - timeStart)/1000;

            Log.i(TAG,"download X ready in" + dt + " sec");

            // store data update time
            SharedPreferences p = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // apply writes in the background. CheckUpdate.dataVersion compares against this value.
            p.edit().putInt("lastUpdate", updateTime).apply();

            // new pois created, so...
            NotificationNewDwarf nd = new NotificationNewDwarf(c);
            nd.processPendingNotification();

        } catch (IOException e) {
            // A network failure skips every step after the download, so the data and the stored
            // time stay as they were.
            Log.i("MyApp", "Error: " + e);
        }
    }

}
