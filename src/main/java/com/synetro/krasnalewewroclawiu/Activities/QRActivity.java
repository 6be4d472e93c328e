/*
 * Reads QR codes from the camera, turns a recognized code into one server request, and then acts
 * on the server's answer. The intent's dwarfId decides the case. A positive id with a code
 * starting with "KRA_" reports that dwarf as found. An id of -1 with the map code asks for 2000
 * extra meters. Any other pairing is ignored and scanning resumes. The request id (0 or 333) comes
 * back in ServerReponseReceived, which on "ok" marks the dwarf found, refreshes points, adds the
 * meters for 333 and closes the screen. The camera runs only between onResume and onPause.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.MyDetector;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;
import com.synetro.krasnalewewroclawiu.communication.ServerResponseReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class QRActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener, ServerResponseReceiver {

    private QRCodeReaderView qrCodeReaderView;
    private TextView resultTextView;
    private ProgressBar pb;
    /**
     * Taken from the intent extra "dwarfId" and 0 when the extra is absent; with 0, no scanned
     * code leads to a request.
     */
    private int dwarfId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        resultTextView = (TextView)findViewById(R.id.textqr);

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);

        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true);

        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(2000L);

        // Use this function to enable/disable Torch
        qrCodeReaderView.setTorchEnabled(true);

        // Use this function to set front camera preview
        qrCodeReaderView.setFrontCamera();

        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera();

        dwarfId = getIntent().getIntExtra("dwarfId",0);
        pb = (ProgressBar)findViewById(R.id.qrprogress);
    }


    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Log.d("QR",text);

        // The camera stops before the request so the same code is not read again while waiting. It
        // restarts when the server's answer is not "ok", or at once when no request is sent.
        qrCodeReaderView.stopCamera();
        pb.setVisibility(View.VISIBLE);

        // A positive id needs a "KRA_" code, while the map code is accepted only when the id is
        // exactly -1.
        if (dwarfId>0
                &&(text.startsWith("KRA_"))) {
            Firebase.event("qr_KRA");
            // Request id 0 marks a dwarf report, and the callback uses it to skip the meters
            // bonus.
            APIRequest request = new APIRequest("qr.php", this, 0);
            try {
                request.put("code", text);
                request.put("gId",Krasnalove.game.firebaseId);
                request.put("dwarfId",dwarfId);
                request.put("userId", Krasnalove.androidId);
                request.put("eventId", Krasnalove.game.currentEvent);
            } catch (JSONException e) {
            }
            request.call();
        }
        else if ((dwarfId==-1)
                &&(text.contains("https://citymap.example/qr.php?id=mapa_krasnali"))){
            Firebase.event("detector_qr_scanned");
            Firebase.event("qr_mao");
            // Id 333 is checked in ServerReponseReceived, which adds the same 2000 meters to
            // MyDetector.extra_meters once the server answers "ok".
            APIRequest request = new APIRequest("add_meters.php", this, 333);
            try {
                request.put("meters",2000);
                request.put("userId", Krasnalove.androidId);
                request.put("source","qr");
                // Coordinates are sent only when a location is known, with latitude in "x" and
                // longitude in "y".
                if (Krasnalove.myLoc!=null) {
                    request.put("x", Krasnalove.myLoc.getLatitude());
                    request.put("y", Krasnalove.myLoc.getLongitude());
                }
            } catch (JSONException e){
            }
            request.call();
        } else {
            // Nothing is sent for any other code, so scanning goes on at once.
            pb.setVisibility(View.INVISIBLE);
            qrCodeReaderView.startCamera();
            return;
        }
        Log.i("game","sent to server");
    }

    @Override
    protected void onResume() {
        super.onResume();
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    @Override
    public void ServerReponseReceived(String result, int id) {
        Log.i("game","result from server "+result);
        pb.setVisibility(View.INVISIBLE);
        // Starts empty so that a reply that cannot be parsed, or one without "result", counts as
        // not ok and restarts the camera.
        String response = "";
        try {
            JSONObject json = new JSONObject(result);
            response = json.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (response.equals("ok")){
            Log.i("game","qr OK!");
            resultTextView.setText("--- OK ---");
            Krasnalove.game.found(dwarfId);
            Krasnalove.game.getMyPoints();
            if (id==333) {
                MyDetector.extra_meters += 2000;
            }
            final Handler h = new Handler();
            // finish runs 2500 ms later on the main thread, so the "--- OK ---" text stays on
            // screen until then.
            h.postDelayed(QRActivity.this::finish, 2500);
        } else {
            qrCodeReaderView.startCamera();
        }
    }
}
