package com.teltatix.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.teltatix.sdk.Config;
import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.util.ExceptionLogger;
import com.teltatix.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the report server: the host stored in InternalPrefs.ApiPrefs, Config.API_HOST while
 * none is stored. Requests block, so they run off the main thread.
 */
public class ApiClient {

    private static final int TIMEOUT = 30 * 1000;

    private Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Sends a report. Returns null when the server could not be reached.
     */
    public HttpResponse sendReport(JSONObject report) {
        try {
            return post("/report", report.toString());
        } catch (IOException e) {
            ExceptionLogger.logException(e);
            return null;
        }
    }

    /**
     * Tells the server to forget the user with this advertising id.
     */
    public HttpResponse optOut(String advertisingId) throws IOException, JSONException {
        return post("/opt-out", new JSONObject().put("advertising_id", advertisingId).toString());
    }

    private HttpResponse post(String path, String body) throws IOException {
        String host = InternalPrefs.ApiPrefs.getHost(context);
        if (TextUtils.isEmpty(host)) {
            host = Config.API_HOST;
        }

        Logger.debugJson(context, body);

        HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String apiKey = InternalPrefs.ApiPrefs.getApiKey(context);
            if (!TextUtils.isEmpty(apiKey)) {
                connection.setRequestProperty("X-Api-Key", apiKey);
            }

            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
            String answer = (in != null) ? read(in) : "";
            Logger.debug(context, "ApiClient - " + path + " " + code);
            Logger.debugJson(context, answer);
            return new HttpResponse(code, connection.getResponseMessage(), answer);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
