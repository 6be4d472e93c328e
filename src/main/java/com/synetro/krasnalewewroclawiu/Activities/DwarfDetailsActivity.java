/*
 * Shows the details screen for one dwarf, picked by the "id" extra, and lets the user mark it
 * visited, take or remove a photo, open the QR screen, share, follow its link, or jump to it on
 * the map. onCreate reads the extras, logs the view to the server and may load an ad. onResume
 * registers the activity as a rank listener and calls fill(), which re-reads the dwarf from POIs
 * and sets each view's visibility and icon from its category and from the game's login and found
 * state. Handlers that change state call fill() again. Taking a photo runs takePhoto, then
 * possibly a permission request answered in onRequestPermissionsResult, then Photos.shoot, and
 * finally onActivityResult hands off to PhotoTaken.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.synetro.krasnalewewroclawiu.Categories;
import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.POI;
import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.Permissions;
import com.synetro.krasnalewewroclawiu.Photo.PhotoTaken;
import com.synetro.krasnalewewroclawiu.Photos;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Rank.Game;
import com.synetro.krasnalewewroclawiu.Utils.AdRequestBuilder;
import com.synetro.krasnalewewroclawiu.Utils.Crashlitics;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.Utils.timestampFormatter;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;

import org.json.JSONException;

public class DwarfDetailsActivity extends HomeUpActivity implements Game.rankListener {

    private static final String TAG = "MyApp";
    /**
     * Assigned by fill(); the picture, thumbnail and link handlers read dwarf.id or dwarf.url from
     * it, so they rely on fill() having run in onResume.
     */
    private POI dwarf;
    private int dwarfId = 0;
    /**
     * True when the "source" extra contains "map"; showOnMapClicked then returns to the live
     * MainActivity instead of starting a new one.
     */
    private boolean backToMap = false;
    private AdView mAdView;

    @Override
    protected void onResume() {
        super.onResume();
        Crashlitics.crashlitics("DwarfDetails resume");
        try {
            // Any exception from attaching is printed and ignored so that fill() below still runs.
            Krasnalove.game.attachRankListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every resume, so changes made while another screen was on top appear on return.
        fill();
        // takePhoto shows the progress bar before the camera starts; coming back to this screen
        // hides it.
        hideProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Crashlitics.crashlitics("DwarfDetails pause");
        // Paired with the attach in onResume, so rankUpdated is only delivered while the screen is
        // in the foreground.
        Krasnalove.game.detachRankListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Crashlitics.crashlitics("DwarfDetails start");
    }

    @Override
    public void onStop() {
        Crashlitics.crashlitics("DwarfDetails stop");
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlitics.crashlitics("DwarfDetails create");
        setContentView(R.layout.dwarf_details);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null; the resulting NullPointerException is printed and
        // the screen carries on without the up button.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        dwarfId = extras.getInt("id");
        String source = extras.getString("source");
        // Matches by substring, so any source that contains "map" counts.
        if (source.contains("map")) {
            backToMap = true;
        }

        // For source "map" and id 12 these log "DwarfDetails_from_map" and "DwarfDetails_12".
        Firebase.event("DwarfDetails_from_" + source);
        Firebase.event("DwarfDetails_" + dwarfId);

        POI dwarf = POIs.getInstance(this).getDwarf(dwarfId);

        // ads only for plain dwarfs without a sponsor link
        if (dwarf.category == Categories.REGULAR && (dwarf.url == null || dwarf.url.isEmpty())) {
            // When the condition fails, the ad view is left as the layout declares it and no ad is
            // requested.
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequestBuilder().getAdRequest();
            mAdView.loadAd(adRequest);
        }


        // Reports the view to the server with the dwarf and device ids; a JSONException from put
        // is ignored and the request is still sent.
        APIRequest request = new APIRequest("details_log.php");
        try {
            request.put("dwarfId", dwarfId);
            request.put("userId", Krasnalove.androidId);
        } catch (JSONException e) {
        }


        request.call();

        // If login has not been called yet, the screen logs a "DetailsInit" event and closes right
        // after being created.
        if (!Krasnalove.loginCalled) {
            Crashlitics.crashlitics("initialized in details - going back");
            Firebase.event("DetailsInit");
            finish();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this screen; super is still called and its value returned.
                finish();
                break;
            default:
                Log.i(TAG, "unrecognised: " + item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dwarf, menu);
        return true;
    }

    /**
     * Two paths: opened from the map, it focuses the existing MainActivity on this dwarf and
     * closes; otherwise it brings up MainActivity with the id extra.
     */
    public void showOnMapClicked(MenuItem mi) {
        Firebase.event("details_show_on_map");
        if (backToMap) {
            MainActivity.instance.focusOnPOI(dwarfId);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already on the back stack,
            // which then gets this intent through onNewIntent instead of a second instance being
            // created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("id", dwarfId);
            startActivity(intent);
        }
    }

    public void editClicked(MenuItem mi) {
        Firebase.event("details_edit");
        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
        intent.putExtra("id", dwarfId);
        startActivity(intent);

    }


    public void onDwarfBigClicked(View view) {
        Firebase.event("details_big_picture");
        Intent intent = new Intent(getApplicationContext(), ShowPhoto.class);
        intent.putExtra("dwarfId", dwarf.id);
        startActivity(intent);
    }

    public void onShareClicked(View view) {
        Firebase.event("details_share");
        Photos.share(dwarfId, this);
    }

    public void onRemoveClicked(View view) {
        Firebase.event("details_remove");
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.confirmDeletePhoto)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletes the local photo, reports the removal with the token, drops the
                        // stored file path, marks the dwarf not found, refreshes points and
                        // redraws.
                        Photos.delete(dwarfId);

                        APIRequest request = new APIRequest("remove_report.php");
                        try {
                            request.put("dwarfId", dwarfId);
                            request.put("userId", Krasnalove.androidId);
                        } catch (JSONException e) {
                        }

                        request.callWithToken();

                        // Clearing the stored path before fill() matters: fill() reads filePath to
                        // decide whether the show and remove icons stay visible.
                        Krasnalove.game.filePath.remove(dwarfId);
                        Krasnalove.game.unfound(dwarfId);
                        Krasnalove.game.getMyPoints();
                        fill();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void onClick(View view) {
        // Dispatches by view id; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.DwarfDetailsFound:
                foundSwitch();
                break;
            case R.id.DwarfDetailsPhoto:
                photo();
                break;
            case R.id.DwarfDetailsQR:
                qr();
                break;
        }

    }

    private void qr() {
        Intent intent = new Intent(getApplicationContext(), QRActivity.class);
        intent.putExtra("dwarfId", dwarfId);
        startActivity(intent);
    }

    private int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Height of the default display in pixels, used to cap the big picture's height.
        return size.y;

    }

    public void fill() {
        // Re-read on every call so toggles and removals show the current state.
        dwarf = POIs.getInstance(this).getDwarf(dwarfId);


        String title = dwarf.name;
        TextView name = findViewById(R.id.DwarfDetailsName);
        name.setText(title);

        String description = dwarf.longDescription;

        TextView desc = findViewById(R.id.DwarfDetailsDescription);
        desc.setText(description);
        ImageView found = findViewById(R.id.DwarfDetailsFound);

        // The limited-access notice is only ever made visible here, never hidden again.
        if (dwarf.limited_access) {
            View la = findViewById(R.id.limited_access_details);
            la.setVisibility(View.VISIBLE);
        }

        // The manual found toggle appears only when the user is not logged into the game; when
        // logged in, the found state comes from the game instead.
        boolean showInDetails = !Krasnalove.game.getLoggedIn();
        found.setVisibility(Categories.allowPhoto(dwarf.category) && showInDetails ? View.VISIBLE : View.GONE);
        found.setImageResource(!POIs.getInstance(this).getVisited(dwarfId) ? R.drawable.icon_not_found : R.drawable.icon_found);

        ImageView qr = findViewById(R.id.DwarfDetailsQR);
        // The QR icon needs both a QR-enabled dwarf (qr == 1) and a logged-in user; its image
        // shows whether the game counts the dwarf as found.
        boolean showQR = dwarf.qr == 1 && Krasnalove.game.getLoggedIn();
        qr.setVisibility(showQR ? View.VISIBLE : View.GONE);
        if (showQR) {
            qr.setImageResource(Krasnalove.game.was_found(dwarfId) ? R.drawable.icon_qr : R.drawable.icon_no_qr);
        }

        ImageView photo = findViewById(R.id.DwarfDetailsPhoto);

        photo.setVisibility(Categories.allowPhoto(dwarf.category) ? View.VISIBLE : View.GONE);
        boolean iWasHere = Krasnalove.game.was_found(dwarfId);
        boolean hasOwnPhoto = Photos.hasLocalOwnPhoto(dwarfId);
        // True with a local own photo or a non-empty path stored by the game; with no local photo
        // and a stored path of "", it is false.
        boolean iHavePhoto = hasOwnPhoto || !Krasnalove.game.filePath.get(dwarfId, "").equals("");

        // A tourist point hides both the found and photo icons, whatever allowPhoto returned.
        if (dwarf.category == Categories.TOURIST_POINT) {
            found.setVisibility(View.GONE);
            photo.setVisibility(View.GONE);
        }
        // In the game, the photo icon shows found or not found; outside it, it shows whether a
        // photo exists.
        if (Krasnalove.game.getLoggedIn()) {
            Log.i("game", "setting icon - i'm in game, found: " + iWasHere);
            photo.setImageResource(iWasHere ? R.drawable.game_found : R.drawable.game_not_found);
        } else {
            photo.setImageResource(iHavePhoto ? R.drawable.icon_photo : R.drawable.icon_no_photo);
        }

        ImageView find = findViewById(R.id.showImage);
        // Show and remove depend on any photo, but share only on a local own photo.
        find.setVisibility(iHavePhoto ? View.VISIBLE : View.GONE);
        ImageView share = findViewById(R.id.shareImage);
        share.setVisibility(hasOwnPhoto ? View.VISIBLE : View.GONE);

        ImageView remove = findViewById(R.id.removeImage);
        remove.setVisibility(iHavePhoto ? View.VISIBLE : View.GONE);

        TextView shortD = findViewById(R.id.DwarfDetailsShort);

        // Short descriptions under 3 characters are hidden; "ab" hides the view, "abc" is shown.
        if (dwarf.shortDescription.length() < 3) {

            shortD.setVisibility(View.GONE);
        } else {
            shortD.setText(dwarf.shortDescription);

        }

        // POINTS
        if (dwarf.points > 1) {
            View pointsBox = findViewById(R.id.details_points_box);
            pointsBox.setVisibility(View.VISIBLE);

            TextView points = findViewById(R.id.details_points_value);
            points.setText(Integer.toString(dwarf.points));

            TextView ptsText = findViewById(R.id.details_points_text);

            if (dwarf.points >= 5) {
                ptsText.setText(R.string.points_long);
            } else {
                ptsText.setText(R.string.points_long234);
            }

        }

        // LINK

        if (dwarf.url != null && dwarf.url.length() > 5) {
            TextView urlView = findViewById(R.id.DwarfDetailsLink);
            urlView.setVisibility(View.VISIBLE);
            urlView.setText(dwarf.url_text);

        }

        // DATE TO
        if (dwarf.date_to > 0) {
            View dateToBox = findViewById(R.id.details_date_to_box);
            dateToBox.setVisibility(View.VISIBLE);
            TextView dateTo = findViewById(R.id.details_date_to_value);
            // The pattern puts the date and the time on two separate lines.
            dateTo.setText(timestampFormatter.format(dwarf.date_to, "dd.MM.yyyy\nHH:mm"));

        }

        if (dwarf.category == Categories.BOSS) {
            View bossDetails = findViewById(R.id.boss_details);
            bossDetails.setVisibility(View.VISIBLE);
        }


        ImageView image = findViewById(R.id.DwarfBig);
        // Caps the picture at the screen height divided by 2.3, so a 1920-pixel screen gives 1920
        // / 2.3 = 834.78, truncated to 834.
        image.setMaxHeight((int) ((float) getScreenHeight() / 2.3));
        Photos.get(dwarfId, this, image, false);

        // Uses hasOwnPhoto, not hasLocalOwnPhoto as above, to decide whether the small own-photo
        // thumbnail appears.
        if (Categories.allowPhoto(dwarf.category) && Photos.hasOwnPhoto(dwarfId)) {
            ImageView imageSmall = findViewById(R.id.DwarfThumbnail);
            imageSmall.setVisibility(View.VISIBLE);
            Photos.getAppPhoto(dwarf, imageSmall, false, false);
        }
        Krasnalove.game.updateABText(this);
    }


    void showProgress() {
        ProgressBar progressBar = findViewById(R.id.DwarfDetailsProgress);
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        ProgressBar progressBar = findViewById(R.id.DwarfDetailsProgress);
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        boolean gotPermission = true;
        // Every result must be granted; an empty grantResults array leaves gotPermission true, so
        // takePhoto runs and checks the permissions itself.
        for (int oneResult : grantResults) {
            if (oneResult != PackageManager.PERMISSION_GRANTED) {
                gotPermission = false;
                break;
            }
        }

        if (gotPermission) {
            // The request code is not checked, so any permission result ends up here.
            takePhoto(dwarfId);
        } else {
            Log.i("location", "failed");
        }
    }

    private void takePhoto(int dwarfId) {
        // Logged on each call, including the retry after permissions are granted.
        Firebase.event("details_photo");
        if (Permissions.photoPermissionsGranted(this)) {
            showProgress();
            Photos.shoot(this, dwarfId);
        } else {
            // Asks for camera and storage access together; the answer arrives in
            // onRequestPermissionsResult, which calls takePhoto again.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK launches PhotoTaken for this dwarf.
        if (resultCode == RESULT_OK) {
            Log.i(TAG, "result ok");
            PhotoTaken.launch(this, dwarfId);
        }
    }

    public void photo() {
        takePhoto(dwarfId);
    }

    private void foundSwitch() {
        boolean wasVisited = POIs.getInstance(this).getVisited(dwarfId);
        if (wasVisited) {
            Firebase.event("details_found");
        } else {
            Firebase.event("details_unfound");
        }
        // Flips the stored visited flag and redraws so the found icon changes.
        POIs.getInstance(this).setVisited(dwarfId, !wasVisited, this);
        fill();
    }

    @Override
    public void rankUpdated() {
        // A rank change only refreshes the action bar text; the rest of the screen is left as it
        // is.
        Krasnalove.game.updateABText(this);
    }


    public void onDwarfThumbnailClicked(View view) {

        Firebase.event("details_small_picture");
        Intent intent = new Intent(getApplicationContext(), ShowPhoto.class);
        intent.putExtra("dwarfId", dwarf.id);
        // The appMode extra is what separates the thumbnail from the big-picture click sent to
        // ShowPhoto.
        intent.putExtra("appMode", true);
        startActivity(intent);
    }

    public void detailsLinkClick(View view) {
        Firebase.event("URLClick_" + dwarf.id);
        String action = "";
        // The prefix chooses the action: "http..." opens a viewer and "tel:123" opens the dialer;
        // anything else returns before logging or launching.
        if (dwarf.url.startsWith("http")) {
            action = Intent.ACTION_VIEW;
        }
        if (dwarf.url.startsWith("tel:")) {
            action = Intent.ACTION_DIAL;
        }
        if (action.isEmpty()) {
            return;
        }

        // The call-to-action is logged only when a launchable action was found.
        APIRequest request = new APIRequest("details_cta_log.php");
        try {
            request.put("dwarfId", dwarfId);
            request.put("userId", Krasnalove.androidId);
        } catch (JSONException e) {
        }
        request.call();

        Intent intent = new Intent(action,
                Uri.parse(dwarf.url));
        startActivity(intent);
    }
}
