/*
 * Loads the POI list into an id-keyed SparseArray when constructed. The downloaded myfile.json in
 * the app files directory is read first; if fewer than 10 entries result, the bundled data.json
 * asset is parsed on top, overwriting entries with the same id. Each element of the top-level JSON
 * array becomes a POI through readEntry, which BossParser also uses. Failures are logged and
 * swallowed at every level, so a bad entry is skipped and a bad file keeps what was read so far.
 */
package com.synetro.krasnalewewroclawiu;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonData {
    private final static String TAG = "MyApp";
    /*Data*/
    public SparseArray<POI> dwarfs = new SparseArray<POI>();

    /*Construction*/
    JsonData(Context context)
    {
        getData(context);
    }

    private void getData(Context context)
    {
        Log.d(TAG, "loading data to memory");

        try {
            String filePath = context.getFilesDir() + "/" + "myfile.json";
            File file = new File(filePath);
            if(file.exists()) {
                Log.i(TAG, "loading " + filePath + " - i.e. data from web");
                load(context, new FileInputStream(file));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Covers both a missing and a short download; with, say, 7 downloaded entries the asset is
        // merged over them rather than replacing them.
        if (dwarfs.size() < 10) {
            Log.i(TAG, "dwarfs.size < 10, loading in-built data");
            try {
                load(context, context.getAssets().open("data.json"));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void load(Context context, InputStream is) {

        try {
            String data = loadTextFile(is);

            Resources res = context.getResources();

            // The cast throws if the top level is not an array, and the outer catch then drops the
            // whole stream.
            JSONArray data_array = (JSONArray) new JSONTokener(data).nextValue();

            Log.i(TAG, "Start");
            for(int i=0; i< data_array.length(); i++) {
                JSONObject obj = (JSONObject) data_array.get(i);
                // Per-entry try, so one malformed object is skipped while the rest load.
                try {
                    POI info = new POI();
                    info.id = obj.getInt("id");
                    info.category = obj.getInt("category");

                    // entries with an unsupported category are skipped
                    if (info.category < Categories.BOSS) {
                        // Only codes 0 to 3 are kept; BOSS (4) is excluded along with any higher
                        // code.
                        readEntry(info, obj, res);
                        dwarfs.put(info.id, info);
                    }

                } catch (Exception e) {
                    Log.i(TAG, "exception when parsing json data");
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "items read: " + String.valueOf(dwarfs.size()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields after id and category into info; the boss reply (BossParser) shares it.
     * Only en, de and pl have text fields; any other locale reads the English fields. A missing
     * key or a wrong type throws.
     */
    public static void readEntry(POI info, JSONObject obj, Resources res) throws JSONException {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (!lang.equals("en") && !lang.equals("de") && !lang.equals("pl")) {
            lang = "en";
        }
        String package_name = Krasnalove.getPackageNam();

        // An entry is new when added within the last 28 days, that is 2,419,200 seconds before
        // now.
        long FOUR_WEEKS = 4 * 7 * 24 * 3600;
        long current_ts = System.currentTimeMillis() / 1000L;

        long min_date = current_ts - FOUR_WEEKS;

        info.qr = obj.getInt("qr");
        info.points = obj.getInt("points");
        // Without an added key, isNew keeps whatever value info already has.
        if (obj.has("added")) {
            if (obj.getInt("added") > min_date) {
                info.isNew = true;
            } else {
                info.isNew = false;
            }
        }
        info.name = obj.getString("name_" + lang);
        // An empty localized name falls back to Polish; a missing key still throws.
        if (info.name.length() == 0) {
            info.name = obj.getString("name_pl");
        }
        if (info.id == 258) {
            info.name = "Mikołaj";
        }
        if (info.id == 261) {
            info.name = "Blanka";
        }
        info.limited_access = obj.getInt("limited_access") > 0;

        info.shortDescription = obj.getString("short_" + lang).trim();
        info.longDescription = obj.getString("long_" + lang).trim();
        info.url = obj.getString("url_" + lang).trim();
        info.url_text = obj.getString("url_text_" + lang).trim();

        // URL and link text are kept only as a pair: if either is empty, both are cleared.
        if (info.url.length() == 0) {
            info.url_text = "";
        }
        if (info.url_text.length() == 0) {
            info.url = "";
        }

        // x is passed as latitude and y as longitude.
        double x = obj.getDouble("x");
        double y = obj.getDouble("y");
        info.pos = new LatLng(x, y);
        info.alternativeNames = obj.getString("alternative");
        // Looks up drawables named big_<id> and small_<id>; getIdentifier yields 0 when none
        // exists.
        info.resId = res.getIdentifier(package_name + ":drawable/big_" + String.valueOf(info.id), null, null);

        info.resIdSmall = res.getIdentifier(package_name + ":drawable/small_" + String.valueOf(info.id), null, null);
    }

    private String loadTextFile(InputStream is) throws IOException {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4 KB chunks until end of stream, then decodes the bytes as UTF-8.
        for (int n; (n = is.read(buffer)) > 0; ) {
            bas.write(buffer, 0, n);
        }
        is.close();
        return new String(bas.toByteArray(), "UTF8");
    }

}
