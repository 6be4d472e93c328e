/*
 * Handles the user's own photo of each point of interest (by id): finding it, showing it, taking
 * it, sharing it, uploading it and deleting it. Display goes through the private get chain. When
 * the point's category allows user photos, it tries a file on the device first, then a remote
 * storage path recorded in Krasnalove.game.filePath, and finally the bundled drawable or a server
 * URL. Full-size and thumbnail files live in the external Pictures folder, with an older Krasnale
 * folder as a fallback. Remote thumbnails mirror the full-size path with "images" replaced by
 * "minis". upload expects the camera app launched by shoot to have already written the full-size
 * file to bigPhotoPath.
 */
package com.synetro.krasnalewewroclawiu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.synetro.krasnalewewroclawiu.Utils.BitmapScaler;
import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.Utils.MD5;
import com.synetro.krasnalewewroclawiu.communication.FirebaseStorageRemover;
import com.synetro.krasnalewewroclawiu.communication.Uploader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Photos {


    /**
     * Request code passed to startActivityForResult in shoot, so the result handler can recognise
     * the camera's reply.
     */
    public static final int ACTIVITY_RESULT_PHOTO_SHOOT = 3312;

    /**
     * With sync true, local files are decoded and set on the calling thread instead of through
     * Picasso; remote photos still load asynchronously.
     */
    public static void getSync(int id, Activity parentActivity, ImageView view, boolean th) {
        get(id, parentActivity, view, th, true);
    }

    public static void get(int id, Activity parentActivity, ImageView view, boolean th) {
        get(id, parentActivity, view, th, false);
    }

    /**
     * Checks only files on the device (new folder, then old folder), not the remote record.
     */
    public static boolean hasLocalOwnPhoto(int id) {
        return exists(bigPhotoPathLegacy(id));
    }

    /**
     * True when a local full-size file exists or any remote storage path is recorded for this id.
     */
    public static boolean hasOwnPhoto(int id) {
        if (exists(bigPhotoPathLegacy(id))) {
            return true;
        }
        return Krasnalove.game.filePath.get(id) != null;
    }

    /**
     * A bundled photo counts only if its resource id is set and is not one of the three generic
     * placeholder drawables.
     */
    public static boolean hasApplicationPhoto(int id){
        POI poi = Krasnalove.pois.getDwarf(id);
        return poi.resId != 0 && poi.resId != R.drawable.big_0 && poi.resId != R.drawable.small_0_noframe && poi.resId != R.drawable.small_0;
    }

    /**
     * Each step returns as soon as it has started filling the view. The app photo is the last
     * resort, or the only option when the category disallows user photos.
     */
    private static void get(int id, Activity parentActivity, ImageView view, boolean th, boolean sync) {
        POI poi = Krasnalove.pois.getDwarf(id);
        if (Categories.allowPhoto(poi.category)) {
            if (getUserLocalPhoto(id, parentActivity, view, th, sync)) {
                return;
            }
            if (getUserRemotePhoto(id, view, th)) {
                return;
            }
        }
        getAppPhoto(poi, view, th, sync);
    }


    /**
     * Returns true once a download has been started, not once it has finished. Failed downloads
     * fall back to big_0 inside download.
     */
    private static boolean getUserRemotePhoto(int id, ImageView view, boolean th){
        int img = R.drawable.small_0;
        if (!th) {
           img = R.drawable.big_0;
        }
        String path = Krasnalove.game.filePath.get(id);
        if (path != null) {
            if (th) {
                // Thumbnail lives under the parallel "minis" tree, e.g. "images/abc/7_123.jpg"
                // becomes "minis/abc/7_123.jpg".
                path = path.replace("images", "minis");
            }
            Log.i("photo", "download: " + path);
            download(path, view, img);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Thumbnails are read from the small file. Full-size photos go through getBmp, which
     * downsamples to the screen.
     */
    private static boolean getUserLocalPhoto(int id, Activity parentActivity, ImageView view, boolean th, boolean sync) {

        if (th) {
            String path = smallPhotoPathLegacy(id);
            if (exists(path)) {
                if (!sync) {
                    String uriFile = "file://" + path;
                    Picasso.get().load(uriFile).into(view);
                } else {
                    view.setImageBitmap(BitmapFactory.decodeFile(path));
                }
                return true;
            } else {
                return false;
            }
        } else {
            Bitmap bitmap = getBmp(id, parentActivity);
            if (bitmap != null) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageBitmap(bitmap);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Tries the bundled resource first ("level 2"), then the server image ("level 3"). img is used
     * as both placeholder and error image, sized by th.
     */
    public static void getAppPhoto(POI poi, ImageView view, boolean th, boolean sync) {
        int img = R.drawable.small_0;
        if (!th) {
            img = R.drawable.big_0;
        }

        // Only full-size views switch to CENTER_INSIDE; thumbnails keep the view's existing scale
        // type.
        if (!th){
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        Log.d("Photo","get photo level 2 - res");
        int res = th ? poi.resIdSmall : poi.resId;
        // Placeholder drawables are treated the same as no resource, so the network fallback is
        // used for them.
        if (res != 0 && res != R.drawable.big_0 && res != R.drawable.small_0_noframe && res != R.drawable.small_0) {
            Log.d("Photo","get photo level 2 - loading res " + res);
            if (sync) {
                view.setImageResource(res);
            } else {
                Picasso.get().load(res).error(img).placeholder(img).into(view);
            }
            return;
        }
        int id = poi.id;
        // The server file name is the MD5 of the id's decimal string; for id 12 it is the hash of
        // "12", prefixed with small_ or big_.
        String md5 = MD5.get("" + id);
        Log.d("Photo","get photo level 3 - net " + id + " " + md5);
        String url = th ? System.getProperty("krasnale.server", "https://dwarfs-server.example:8080") + "/public/dwarfs/small_"+md5+".jpg ":
                System.getProperty("krasnale.server", "https://dwarfs-server.example:8080") + "/public/dwarfs/big_"+md5+".jpg ";
        Log.i("game", "getting pic: " + url);
        Picasso.get().load(url).error(img).placeholder(img).into(view);
    }

    /**
     * Downsamples so the decoded height is near a third of the screen height, as chosen by
     * PicsTools. Returns null when no local file exists.
     */
    private static Bitmap getBmp(int id, Activity parentActivity) {
        Bitmap bmp = null;
        String photoPath = bigPhotoPathLegacy(id);
        if(exists(photoPath)){
            int height = PicsTools.readHeight(photoPath);
            int screenHeight = PicsTools.getScreenHeight(parentActivity);
            int inSampleSize = PicsTools.calculateInSampleSize(height, screenHeight/3);
            Log.i("TAG", "photo height: "+height+" screenHeight: "+screenHeight+ " sampling: "+inSampleSize);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bmp = BitmapFactory.decodeFile(photoPath, options);
        }
        return bmp;
    }

    /**
     * Removes both sizes from both the current and the old folder, then the remote full-size and
     * mini copies if a path is recorded.
     */
    public static void delete(int id) {
        deleteFile(bigPhotoPath(id));
        deleteFile(bigPhotoPathOld(id));
        deleteFile(smallPhotoPath(id));
        deleteFile(smallPhotoPathOld(id));

        // The empty-string default stands in for "no remote photo" and skips the remote removal.
        String remote = Krasnalove.game.filePath.get(id, "");
        if(!remote.isEmpty()){
            new FirebaseStorageRemover().remove(remote);
            String mPath = remote.replace("images", "minis");
            new FirebaseStorageRemover().remove(mPath);
        }
    }


    private static void deleteFile(String p){
        File file = new File(p);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A missing directory is created, and each step is reported to analytics; failure to create it
     * is only reported and the camera is still launched.
     */
    public static void shoot(Activity parentActivity, int id) {
        Firebase.event("Photo1Start");
        File dir = new File(photoDir());
        if (!dir.exists()) {
            Firebase.event("mkdir_needed");
            Firebase.report("mkdirRes", dir.mkdirs());
            if (!dir.exists()) {
                Firebase.event("mkdir_still_missing");
            }
        }

        // The output file is exposed through the app's FileProvider authority, so the camera app
        // can write to bigPhotoPath without direct file access.
        Uri file = photoUriForExternalApp(id, parentActivity);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Grants read and write on the output URI to every package that can handle the capture
        // intent, on top of the flags set on the intent.
        List<ResolveInfo> resInfoList = parentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            parentActivity.grantUriPermission(packageName, file, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
        Firebase.event("Photo2IntentLaunch");
        parentActivity.startActivityForResult(intent, ACTIVITY_RESULT_PHOTO_SHOOT);
    }


    /**
     * Does nothing when no local full-size photo exists. The file is shared through the
     * FileProvider, with the point's name as subject and in the text.
     */
    public static void share(int id , Context c){
        POI poi = Krasnalove.pois.getDwarf(id);
        String photoPath = bigPhotoPathLegacy(id);
        if(exists(photoPath)){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, poi.name);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(c, "com.synetro.krasnalewewroclawiu.provider", new File(photoPath)));
            shareIntent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.share_text, poi.name));

            c.startActivity(Intent.createChooser(shareIntent, c.getString(R.string.share_header)));
        }
    }


    /**
     * Ends with a slash so that file names can be appended directly.
     */
    private static String photoDir(){
        String folder = Environment.DIRECTORY_PICTURES;
        return Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + folder + "/";
    }

    private static String photoDirOld(){
        return Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Krasnale/";
    }

    private static String bigPhotoPath(int id){
        return photoDir()+"krasnal_"+id+".png";
    }
    private static String bigPhotoPathOld(int id){
        return photoDirOld()+"krasnal_"+id+".png";
    }

    /**
     * Prefers the new folder, but returns the old-folder path even when neither file exists, so
     * callers still check exists.
     */
    private static String bigPhotoPathLegacy(int id){
        String path = bigPhotoPath(id);
        if (exists(path)){
            return path;
        }
        return bigPhotoPathOld(id);
    }

    private static String smallPhotoPath(int id){
        return photoDir()+"krasnal_"+id+"_small.png";
    }

    private static String smallPhotoPathOld(int id){
        return photoDirOld()+"krasnal_"+id+"_small.png";
    }

    /**
     * Same fallback rule as bigPhotoPathLegacy, applied to thumbnails.
     */
    private static String smallPhotoPathLegacy(int id){
        String path = smallPhotoPath(id);
        if (exists(path)){
            return path;
        }
        return smallPhotoPathOld(id);
    }

    private static Uri photoUriForExternalApp(int id, Context context){
        String path = bigPhotoPath(id);
        return FileProvider.getUriForFile(context, "com.synetro.krasnalewewroclawiu.provider", new File(path));
    }

    private static boolean exists(String p){
        File file = new File(p);
        return file.exists();
    }



    /**
     * Writes a 150x150 PNG to the new-folder thumbnail path, built from the downsampled full-size
     * bitmap. Nothing is written when no local photo exists.
     */
    public static void preparePhotoThumbnail(int id, Activity parentActivity) {
        Log.i("Pics", "prepare thumbnail");
        Bitmap bmp = getBmp(id, parentActivity);
        if (bmp != null) {
            Log.i("photo", "preparing thumbnail from: " + bmp.getWidth() + " x " + bmp.getHeight());
            bmp = PicsTools.getResizedBitmap(bmp, 150 ,150);

            // Path
            String path = smallPhotoPath(id);
            Log.i("Pics", "thumbnail path"+ path);
            // Save
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                Log.i("Pics", "generated ");
            } catch (IOException e) {
                // A write failure is only logged; the display falls back to other sources when no
                // thumbnail is found.
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the remote full-size path, or an empty string when no local file exists. The uploads
     * are started here, and the return does not mean they have finished.
     */
    public static String upload(int id) {
        String firebasePath = "";
        String path = Photos.bigPhotoPath(id);
        String path_t = Photos.smallPhotoPath(id);
        if (Photos.exists(path)) {
            Firebase.event("Photo6PathExists");
            // Overwrites the full-size file in place, at size 1200 and JPEG quality 82.
            Photos.resize(path, path, 1200, 82);
            // The thumbnail is built from the already-resized full-size file, at size 200 and
            // quality 50.
            Photos.resize(path, path_t, 200, 50);
            Firebase.report("Photo7PathBig", Photos.exists(path));
            Firebase.report("Photo8PathMini", Photos.exists(path_t));
            firebasePath = Photos.firebasePath(id);
            new Uploader().upload(path, firebasePath);
            String thumbPath = firebasePath.replace("images", "minis");
            new Uploader().upload(path_t, thumbPath);
        } else {
            Firebase.event("Photo6PathNotExists");
        }
        return firebasePath;
    }

    private static String firebasePath(int id) {
        // Seconds since the epoch, so two uploads of the same id in the same second would get the
        // same name, e.g. "images/<firebaseId>/7_<ts>.jpg".
        int ts = (int) (System.currentTimeMillis() / 1000);
        return "images/" + Krasnalove.game.firebaseId + "/" + id + "_" + ts + ".jpg";
    }


    public static String firebasePathMini(int id) {
        int ts = (int) (System.currentTimeMillis() / 1000);
        return "minis/" + Krasnalove.game.firebaseId + "/" + id + "_" + ts + ".jpg";
    }


    /**
     * Portrait images (w < h) go through scaleToFitWidth and others through scaleToFitHeight, both
     * with the target size. The result is then rotated by the EXIF orientation of the input and
     * written as JPEG.
     */
    private static void resize(String path_in, String path_out, int size, int quality) {
        Uri uri = Uri.fromFile(new File(path_in));
        path_in = uri.getPath();
        Bitmap bmp = BitmapFactory.decodeFile(path_in);
        // An unreadable or missing input leaves the output file untouched.
        if (bmp == null) return;

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Log.i("photo", "before: "+w+" x "+h);
        Bitmap resizedBitmap = (w < h) ? BitmapScaler.scaleToFitWidth(bmp,size) : BitmapScaler.scaleToFitHeight(bmp,size);
        Log.i("photo", "after resize: "+resizedBitmap.getWidth()+" x "+resizedBitmap.getHeight());

        ExifInterface ei;
        try {
            // EXIF is read from the input before anything is written. This matters because upload
            // passes the same path as input and output.
            ei = new ExifInterface(path_in);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.i("photo", "orientation: "+orientation);
            // Flip and normal orientations leave the bitmap unrotated. Because the rotation is
            // baked into the pixels, the re-encoded JPEG needs no orientation tag.
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    resizedBitmap = PicsTools.RotateBitmap(resizedBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    resizedBitmap = PicsTools.RotateBitmap(resizedBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    resizedBitmap = PicsTools.RotateBitmap(resizedBitmap, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("photo", "after rotate: "+resizedBitmap.getWidth()+" x "+resizedBitmap.getHeight());
        // The whole image is encoded in memory before the output file is opened, so overwriting
        // the input is possible.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        Uri outUri = Uri.fromFile(new File(path_out));
        File outFile = new File(outUri.getPath());
        try {
            outFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try (FileOutputStream fos = new FileOutputStream(outFile)) {
            fos.write(stream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Delegates with no placeholder.
     */
    public static void download(String path, ImageView view, Context context) {
        download(path,view,0);
    }

    /**
     * ph 0 means no placeholder. An empty or null path, or a failed URL lookup, shows big_0
     * instead.
     */
    public static void download(String path, ImageView view, int ph) {
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET");
        StorageReference storageRef = storage.getReference();

        if (path != null && path.length() > 0) {
            storageRef.child(path).getDownloadUrl().addOnSuccessListener(uri -> {
                RequestCreator creator = Picasso.get().load(uri);
                if (ph != 0) {
                    creator.placeholder(ph);
                }
                creator.into(view);
            }).addOnFailureListener(e -> {
                // Handle any errors
                Picasso.get().load(R.drawable.big_0).into(view);
            });
        } else {
            Picasso.get().load(R.drawable.big_0).into(view);
        }
    }

    /**
     * Warms Picasso's cache for a remote path without showing it. An empty path is ignored, and a
     * failed lookup is silently dropped.
     */
    public static void fetch(String path, Context context) {
        if (path.equals("")) {
            return ;
        }
        Log.i("game", "fetching " + path);
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET");
        StorageReference storageRef = storage.getReference();

        storageRef.child(path).getDownloadUrl().addOnSuccessListener(uri -> Picasso.get().load(uri).fetch());
    }
}
