/*
 * A JSON object that doubles as a request: callers put fields into it, and then a call method
 * builds the link and posts the object's text on a background task with OkHttp. The trimmed reply
 * goes to every registered receiver together with the request id. call and callWithToken post
 * under /api/, while call2 adds token and userId and posts under /api2/. link is set before fire,
 * so the task reads the right address.
 */
package com.synetro.krasnalewewroclawiu.communication;

import android.os.AsyncTask;
import android.util.Log;

import com.synetro.krasnalewewroclawiu.GToken;
import com.synetro.krasnalewewroclawiu.Krasnalove;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest extends JSONObject {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Each request creates its own client.
     */
    private final OkHttpClient client = new OkHttpClient();
    private String link;
    private final String method;
    /**
     * Passed back to receivers so one receiver can tell its requests apart; it is 0 when no
     * receiver was given.
     */
    private int idRequest = 0;
    /**
     * Holds the single receiver from the three-argument constructor, or nothing, in which case the
     * reply is discarded.
     */
    private final ArrayList<ServerResponseReceiver> loopbacks = new ArrayList<>();

    public APIRequest(String command) {
        method = command;
    }

    public APIRequest(String command, ServerResponseReceiver loopback, int requestId) {
        method = command;
        loopbacks.add(loopback);
        idRequest = requestId;
    }

    public void call() {
        GToken.refresh();
        // The base comes from the krasnale.server system property, with a built-in default, e.g.
        // add_meters.php gives <base>/api/add_meters.php.
        link = System.getProperty("krasnale.server", "https://game-server.example:8080") + "/api/" + method;
        fire();
    }

    public void callWithToken() {
        GToken.refresh();
        // Methods whose name contains token skip this step; every other method first has GToken
        // send the token.
        if (!method.contains("token")) {
            Log.i("token","token in context of " + method);
            GToken.sendToken();
        }
        link = System.getProperty("krasnale.server", "https://game-server.example:8080") + "/api/" + method;
        fire();
    }

    private void fire() {
        Launch r = new Launch();
        // The body is this object's JSON text at this moment, so fields put after fire are not
        // sent.
        r.execute(toString());
    }

    public void call2() {
        GToken.refresh();
        try {
            // Overwrites any token or userId the caller already put.
            put("token", GToken.token);
            put("userId", Krasnalove.androidId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("token","token attached");
        link = System.getProperty("krasnale.server", "https://game-server.example:8080") + "/api2/" + method;
        fire();
    }

    private class Launch extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread. s is empty when the request threw an IOException.
            for (ServerResponseReceiver loopback : loopbacks) {
                loopback.ServerReponseReceived(s, idRequest);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";

            String req = params[0];
            Log.d("API", " -> " + link);

            RequestBody body = RequestBody.create(APIRequest.JSON, req);
            Request request = new Request.Builder()
                    .url(link)
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // The whole body is read, decoded as UTF-8 and trimmed of surrounding whitespace.
                byte[] b = response.body().bytes();
                s = new String(b, StandardCharsets.UTF_8);
                s = s.trim();
                Log.i("API", method + "<- " + s);
            } catch (IOException e) {
            }

            return s;
        }
    }


}
