/*
 * Handles a photo of a dwarf just taken: it logs analytics events, then reports the find and the
 * user's position to the server. Logged-in users have the photo uploaded and reported with their
 * token, and the game marks the dwarf found and refreshes their points. Anonymous users send only
 * their position, and only when one was obtained. Both paths end by preparing the photo thumbnail.
 */
package com.synetro.krasnalewewroclawiu.Photo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.Photos;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;

public class PhotoTaken {
    public static void launch(Activity a, int Id) {
        Firebase.event("Photo4Launch");
        try {
            Log.i("game", "sending");

            // The coordinates stay 0 when there is no current location or reading it throws, and
            // the anonymous branch below relies on that.
            double x = 0;
            double y = 0;
            try {
                Location l = Krasnalove.map.getMyLocation();
                x = l.getLatitude();
                y = l.getLongitude();
            } catch(Exception ignore) {}

            Firebase.event("FOUND_"+Id);
            Firebase.event("POINT");
            Firebase.event("FOUND");
            Firebase.event("MapType_"+Krasnalove.map.getMapType());

            if (Krasnalove.game.getLoggedIn()) {
                Firebase.event("Photo5Uploading");
                Log.i("game", "yes, sending");
                String fileName = Photos.upload(Id);
                // The thumbnail path swaps every "images" in the uploaded name for "minis", for
                // example "images/12.jpg" becomes "minis/12.jpg".
                String thumbnailName = fileName.replace("images", "minis");
                APIRequest photo = new APIRequest("user_report.php");

                photo.put("dwarfId", Id);
                photo.put("userId", Krasnalove.androidId);
                photo.put("filePath", fileName);
                photo.put("thumbnail", thumbnailName);

                photo.put("x", x);
                photo.put("y", y);
                photo.put("eventId", Krasnalove.game.currentEvent);
                photo.put("routeId", Krasnalove.routeId);
                // This call carries the user's token, unlike the anonymous photo_pos.php request
                // below.
                photo.callWithToken();

                // The dwarf is marked found after the report is sent, and the score is then
                // refetched.
                Krasnalove.game.found(Id);
                Krasnalove.game.getMyPoints(); // update my score
            } else {
                // Without a location there is nothing to report for an anonymous user, so no
                // request is sent.
                if (x != 0 && y != 0) {
                    APIRequest photo = new APIRequest("photo_pos.php");

                    photo.put("dwarfId", Id);
                    photo.put("userId", Krasnalove.androidId);
                    photo.put("x", x);
                    photo.put("y", y);
                    photo.call();
                }
            }
            Log.i("game", "preparing thumb");
            // This runs in both branches, but an exception earlier in the block skips it, since
            // the outer catch only prints the stack trace.
            Photos.preparePhotoThumbnail(Id, a);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
