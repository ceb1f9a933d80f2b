/*
 * Fetches server-defined home page tiles at most once every two hours and stores them in the local
 * database. getPageModels starts GetPageModelsTask on the pool, and the task checks and records
 * the last-fetch time. It then POSTs the platform, language, screen density and stored server
 * timestamps, and reads the gzip body as JSON. Each tile entry becomes a HomePageModel, plus
 * RotatorModel frames when it has a rotator, and replaces the row with the same server order while
 * keeping user-set state. The server's new timestamps are saved last, and getPageModelsDebug
 * clears the time and timestamps to force a full fetch.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.model.RotatorModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.JsonHelper;
import com.calvotor.common_lib.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HomePageModelUtils {

    /**
     * Keys of the per-section timestamps the server returns under ts. They are stored as strings
     * and echoed back on the next request, and the first key alone decides whether any are
     * considered stored.
     */
    private static final String[] LOCAL_TS = new String[] {
        "booksTS", "popupTS", "presetTS", "previewTS", "searchTS", "themesTS"
    };

    /**
     * The last-fetch time and the LOCAL_TS values share this preferences file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("HomePageModelUtils", Context.MODE_PRIVATE);
    }

    /**
     * Starts one fetch in the background; the task itself skips it within 2 hours of the last one.
     */
    public static void getPageModels(Context context) {
        // Passes the application context, so the task does not keep an activity alive.
        new GetPageModelsTask(context.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resets ts to 0 and empties every timestamp, so the next task passes the two-hour check and
     * sends local_ts=false.
     */
    public static void getPageModelsDebug(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong("ts", 0);
        for (String key : LOCAL_TS) {
            editor.putString(key, "");
        }
        editor.apply();
        getPageModels(context);
    }

    private static class GetPageModelsTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        GetPageModelsTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY); // to the lowest priority

                SharedPreferences sharedPrefs = getSharedPreferences(mContext);
                // With a last fetch at 10:00 and now 11:30, the diff is 90 minutes, under 120, so
                // nothing is fetched; a stored 0 always passes.
                long prevUpd = sharedPrefs.getLong("ts", 0);
                long currTs = System.currentTimeMillis();
                long diff = currTs - prevUpd;
                if (diff < TimeUnit.HOURS.toMillis(2)) {
                    return null;
                }
                // The time is recorded before the request, so a failed request still blocks
                // retries for two hours.
                sharedPrefs.edit().putLong("ts", currTs).apply();

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://ext.browser.example/myspeed_tips/api/getBooks.php");

                // The body is read through Utils.gzipInputStream below.
                httpPost.addHeader("Accept-Encoding", "gzip");
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("cbr", "Android"));
                list.add(new BasicNameValuePair("local_lang", Locale.getDefault().getLanguage()));
                // Sends, for example, image-xhdpi on a 320 dpi screen.
                list.add(new BasicNameValuePair("features[mobile_screen]", "image-" + getDpi()));
                fillLocalTS(list);
                HttpEntity entity = new UrlEncodedFormEntity(list);
                httpPost.setEntity(entity);

                // The inner finally closes the body stream before the outer one shuts the
                // connection manager down.
                try {
                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream responseStream = response.getEntity().getContent();
                    try {
                        String responseStr = Utils.inputStreamToString(Utils.gzipInputStream(responseStream));
                        handleJson(responseStr);
                    } finally {
                        responseStream.close();
                    }
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
            return null;
        }

        /**
         * Reads data.preset.books and the books list inside the first element of data.books, then
         * copies each LOCAL_TS key from root.ts into preferences. A missing data object returns
         * before the timestamps are saved.
         */
        private void handleJson(String json) {
            try {
                Utils.log("!!! JSON !!!");
                Map<String, Object> root = JsonHelper.toMap(json);
                Map<String, Object> data = Utils.map2map(root, "data");
                if (data == null) return;
                Map<String, Object> preset = Utils.map2map(data, "preset");
                if (preset != null) {
                    List<Object> booksArr = Utils.map2list(preset, "books");
                    parseArray(booksArr);
                }
                List<Object> books = Utils.map2list(data, "books");
                // Only the first element of data.books is used; any others are ignored.
                if (books != null && books.size() >= 1) {
                    Map<String, Object> booksMap = (Map<String, Object>) books.get(0);
                    List<Object> booksArr = Utils.map2list(booksMap, "books");
                    parseArray(booksArr);
                }

                Map<String, Object> ts = Utils.map2map(root, "ts");
                if (ts != null) {
                    SharedPreferences.Editor editor = getSharedPreferences(mContext).edit();
                    for (String key : LOCAL_TS) {
                        // Every key is overwritten, with whatever Utils.map2string yields for keys
                        // the server left out.
                        String val = Utils.map2string(ts, key);
                        editor.putString(key, val);
                    }
                    editor.apply();
                }
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }

        /**
         * Each map element becomes a server HomePageModel that replaces any stored server row with
         * the same server_order. Non-map elements are skipped, and an exception while handling one
         * element is logged before the loop moves on.
         */
        private void parseArray(List<Object> arr) {
            if (arr == null) return;
            for (Object next : arr) {
                try {
                    if (next instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) next;
                        HomePageModel model = new HomePageModel();
                        model.setIsServer(true);
                        model.setUrl(Utils.map2string(map, "url"));
                        model.setServerOrder(Utils.map2int(map, "order"));
                        model.setTitle(Utils.map2string(map, "title"));
                        model.setIsExtra(Utils.map2bool(map, "marketUrl"));
                        model.setType(Utils.map2string(map, "type"));
                        model.setFavorite(string2Bitmap(Utils.map2string(map, "image")));

                        // A rotator gets a fresh UUID as its id. Each frame is stored as a
                        // RotatorModel pointing at that id, numbered 0, 1, 2 in list order and
                        // inheriting the tile's extra flag.
                        List<Object> rotator = Utils.map2list(map, "rotator");
                        if (rotator != null) {
                            model.setRotatorId(Utils.createUUID());
                            ArrayList<RotatorModel> rotatorModels = new ArrayList<>(rotator.size());
                            int frameNum = 0;
                            for (Object rotatorObj : rotator) {
                                Map<String, Object> rotatorMap = (Map<String, Object>) rotatorObj;
                                RotatorModel rotatorModel = new RotatorModel();
                                rotatorModel.setParentId(model.getRotatorId());
                                rotatorModel.setUrl(Utils.map2string(rotatorMap, "url"));
                                rotatorModel.setTitle(Utils.map2string(rotatorMap, "title"));
                                rotatorModel.setFrameNumber(frameNum++);
                                rotatorModel.setIsExtra(model.isExtra());
                                rotatorModel.setFavorite(string2Bitmap(Utils.map2string(rotatorMap, "image")));
                                rotatorModels.add(rotatorModel);
                            }

                            // The frames are written to the database before the tile row below.
                            Model.updateOrInsertModelsInDb(rotatorModels, mContext);

                            Map<String, Object> info = Utils.map2map(map, "info");
                            if (info != null) {
                                // rotate_period becomes the rotation frequency only when an info
                                // object is present; the rotator timestamp is set to now either
                                // way.
                                int rotation = Utils.map2int(info, "rotate_period");
                                model.setRotatorFreq(rotation);
                            }
                            model.setRotatorTS(new Date());
                        }

                        // Matches server rows (is_server stored as 1) that have this tile's order.
                        String[] whereArgs = new String[] {
                            "1", Integer.toString(model.getServerOrder())
                        };
                        ArrayList<HomePageModel> existModels = Model.getModelsByQuery(mContext, HomePageModel.class,
                                "is_server=? AND server_order=?", whereArgs);
                        // When rows already exist, the first one's deleted flag, page index and
                        // handle order carry over, so user changes survive a refresh. Every old
                        // row's rotator frames are deleted.
                        if (existModels != null && existModels.size() > 0) {
                            model.setIsDeleted(existModels.get(0).isDeleted()); // take exist deleted state
                            model.setPageIndex(existModels.get(0).getPageIndex()); // take exist pageIndex
                            model.setHandleOrder(existModels.get(0).getHandleOrder()); // take exist handle order
                            for (HomePageModel existModel : existModels) {
                                String rotatorId = existModel.getRotatorId();
                                if (!Utils.isStringEmpty(rotatorId)) {
                                    String[] rotatorWhere = new String[]{rotatorId};
                                    Model.deleteModelsByQuery(mContext, RotatorModel.class,
                                            "parent_id=?", rotatorWhere);
                                }
                            }
                        }

                        // Old rows are removed before the new model is inserted, which leaves one
                        // server row per order.
                        Model.deleteModelsByQuery(mContext, HomePageModel.class,
                                "is_server=? AND server_order=?", whereArgs);
                        Model.updateOrInsertModelInDb(model, mContext);
                    }

                    // Sits inside the loop, so all models are reloaded and passed to the two
                    // search-tile helpers once per array element, map or not.
                    ArrayList<HomePageModel> models =
                            Model.getAllModelsFromDB(mContext, HomePageModel.class);
                    HomePageModel.addTorrentSearchModel(mContext, models);
                    HomePageModel.addSerialsSearchModel(mContext, models);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
        }

        /**
         * Accepts only strings starting with the jpeg, jpg or png base64 data header; anything
         * else, null included, gives null. Only the header text is cut off, and decoding starts
         * right after it.
         */
        private Bitmap string2Bitmap(String imageStr) {
            String base64Data;
            if ((base64Data = substring(imageStr, "data:image/jpeg;base64")) != null) {
                return base64ToBitmap(base64Data);
            }
            else if ((base64Data = substring(imageStr, "data:image/jpg;base64")) != null) {
                return base64ToBitmap(base64Data);
            }
            else if ((base64Data = substring(imageStr, "data:image/png;base64")) != null) {
                return base64ToBitmap(base64Data);
            }
            return null;
        }

        /**
         * Returns the rest after a matching prefix, or null. With header ab, abcd gives cd, ab
         * gives an empty string, and xbcd gives null.
         */
        private String substring(String str, String header) {
            if (str != null && header != null &&
                str.length() >= header.length() &&
                str.substring(0, header.length()).equals(header)) {
                return str.substring(header.length());
            }
            else {
                return null;
            }
        }

        /**
         * Decode failures, including running out of memory on a large image, are logged and give
         * null; BitmapFactory also returns null for bytes it cannot read.
         */
        private Bitmap base64ToBitmap(String imageStr) {
            Bitmap bitmap = null;
            try {
                byte[] array = Base64.decode(imageStr, Base64.DEFAULT);
                if (array != null) {
                    bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
                }
            }
            catch (OutOfMemoryError | Exception e) {
                Utils.printStackTrace(e);
            }
            return bitmap;
        }

        /**
         * Before any timestamps are saved, the request carries local_ts=false. After that it
         * carries all six as local_ts[booksTS] and so on, empty values included.
         */
        private void fillLocalTS(List<NameValuePair> list) {
            SharedPreferences sharedPrefs = getSharedPreferences(mContext);
            String checkTS = sharedPrefs.getString(LOCAL_TS[0], "");
            if (Utils.isStringEmpty(checkTS)) {
                list.add(new BasicNameValuePair("local_ts", "false"));
            } else {
                for (String key : LOCAL_TS) {
                    String val = sharedPrefs.getString(key, "");
                    list.add(new BasicNameValuePair("local_ts[" + key + "]", val));
                }
            }
        }

        /**
         * Buckets by the density constants 160, 240 and 320: 213 dpi gives hdpi, and 480 gives
         * xxhdpi.
         */
        private String getDpi() {
            int density= mContext.getResources().getDisplayMetrics().densityDpi;
            if (density <= DisplayMetrics.DENSITY_MEDIUM) {
                return "mdpi";
            }
            else if (density <= DisplayMetrics.DENSITY_HIGH) {
                return "hdpi";
            }
            else if (density <= DisplayMetrics.DENSITY_XHIGH) {
                return "xhdpi";
            } else {
                return "xxhdpi";
            }
        }
    }
}
