/*
 * Collects speed-dial usage events into a shared in-memory JSON queue and posts them in batches as
 * a form-encoded request to a statistics endpoint. Each public event method starts a background
 * SendAsyncTask. That task tags the event "day" when its own timestamp is over a day old, or
 * "none" otherwise, and hands it to addEvent. addEvent queues the event and sends the whole queue
 * once the deadline mSendTS has passed. sendMap returns the server's send_interval, the task
 * stores it, and onPostExecute schedules a flush after that many seconds, so queued events go out
 * even if no new event arrives. The install id and first-use time persist in SharedPreferences
 * across sends.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.JsonHelper;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedDialAnalytics {
    private final static String mInstallSync = "";
    private final static String mStatSync = "";
    /**
     * Last "day" timestamp per speed-dial URL for clickUrlSD, keyed by the model's URL and guarded
     * by synchronizing on the map itself.
     */
    private final static HashMap<String, Long> clickUrlSDTS = new HashMap<String, Long>();
    /**
     * Last time each event kind was reported as "day", read and written under the class lock;
     * starting at zero makes the first event of each kind after process start count as "day".
     */
    private static long showAdsUrlsTS, clickSDTS, searchSDTS = 0, changeUrlTS = 0, AddBookSDTS = 0, adblockTS = 0;
    /**
     * Pending events not yet sent, guarded by mStatSync; replaced with a fresh array after each
     * snapshot and rebuilt by requeue.
     */
    private static JSONArray mStat = new JSONArray();
    /**
     * Wall-clock time in ms after which addEvent may send; zero lets the next event send at once.
     */
    private static long mSendTS = 0;
    /**
     * Cleared when the server answers with send_que false; while false, a due send posts the
     * string "false" instead of the queue and leaves the events pending.
     */
    private static boolean mSendDue = true;

    /**
     * Forces an immediate send by clearing the deadline, then reports a click on the first
     * non-deleted "ads" entry; the query must return at least one row.
     */
    public static void debug(Context context){
        SpeedDialAnalytics.mSendTS = 0;
        ArrayList<HomePageModel> hmodels = Model.getModelsByQuery(context, HomePageModel.class, "type=? AND is_deleted=?", new String[] { "ads", "0" });
        SpeedDialAnalytics.clickUrlSD(context, hmodels.get(0));
    }

    /**
     * Reports every non-deleted "ads" speed-dial entry as one event whose value is an array of
     * model2Json objects; nothing is queued when there are none.
     */
    public static void showAdsUrls(final Context context){
        new SendAsyncTask(context){
            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<HomePageModel> hmodels = Model.getModelsByQuery(mContext, HomePageModel.class, "type=? AND is_deleted=?", new String[] { "ads", "0" });
                if((hmodels == null) || (hmodels.size() == 0)){
                    return null;
                }

                String uniq;
                synchronized (SpeedDialAnalytics.class) {
                    // Once-a-day tagging: e.g. the first call after start gives "day" and sets the
                    // stamp, and calls within the next 24 hours give "none".
                    if( (System.currentTimeMillis() - showAdsUrlsTS) > TimeUnit.DAYS.toMillis(1) ){
                        showAdsUrlsTS = System.currentTimeMillis();
                        uniq = "day";
                    } else {
                        uniq = "none";
                    }
                }

                try {
                    JSONObject json = new JSONObject();
                    JSONArray jarray = new JSONArray();
                    for(HomePageModel model: hmodels){
                        jarray.put(model2Json(model));
                    }
                    json.put("value", jarray);

                    // Storing the returned interval in the task lets onPostExecute schedule the
                    // follow-up flush; zero means no send happened or the server gave no positive
                    // interval.
                    mSendInterval = addEvent(context, "showAdsUrls", uniq, json);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports a generic speed-dial click with a fixed value.
     */
    public static void clickSD(final Context context){
        new SendAsyncTask(context){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String uniq;
                    synchronized (SpeedDialAnalytics.class) {
                        if( (System.currentTimeMillis() - clickSDTS) > TimeUnit.DAYS.toMillis(1) ){
                            clickSDTS = System.currentTimeMillis();
                            uniq = "day";
                        } else {
                            uniq = "none";
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("value", "clickSD");

                    mSendInterval = addEvent(context, "clickSD", uniq, json);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike the other events, the day tag is kept per URL, so clicks on two different entries in
     * the same day both count as "day".
     */
    public static void clickUrlSD(final Context context, final HomePageModel model){
        new SendAsyncTask(context){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String uniq;
                    synchronized (clickUrlSDTS) {
                        String urlK = model.getUrl();
                        if (clickUrlSDTS.containsKey(urlK) ){
                            long urlTS = clickUrlSDTS.get(urlK);

                            if ((System.currentTimeMillis() - urlTS) > TimeUnit.DAYS.toMillis(1)) {
                                clickUrlSDTS.put(urlK, System.currentTimeMillis());
                                uniq = "day";
                            } else {
                                uniq = "none";
                            }
                        } else {
                            // A URL seen for the first time is tagged "day" and starts its own
                            // 24-hour window.
                            clickUrlSDTS.put(urlK, System.currentTimeMillis());
                            uniq = "day";
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("value", model2Json(model));

                    mSendInterval = addEvent(context, "clickUrlSD", uniq, json);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports a search from the speed dial with its search URL and keyword nested under value.
     */
    public static void searchSD(final Context context, final String searchUrl, final String searchText){
        new SendAsyncTask(context){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String uniq;
                    synchronized (SpeedDialAnalytics.class) {
                        if( (System.currentTimeMillis() - searchSDTS) > TimeUnit.DAYS.toMillis(1) ){
                            searchSDTS = System.currentTimeMillis();
                            uniq = "day";
                        } else {
                            uniq = "none";
                        }
                    }

                    JSONObject json = new JSONObject();
                    JSONObject value = new JSONObject();
                    value.put("search_url", searchUrl);
                    value.put("keyword", searchText);
                    json.put("value", value);

                    mSendInterval = addEvent(context, "searchSD", uniq, json);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports the entry under from_ with a to_url whose url is the fixed marker "DELETED"; no new
     * URL from the model is sent.
     */
    public static void changeUrl(final Context context, final HomePageModel model){
        new SendAsyncTask(context){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String uniq;
                    synchronized (SpeedDialAnalytics.class) {
                        if( (System.currentTimeMillis() - changeUrlTS) > TimeUnit.DAYS.toMillis(1) ){
                            changeUrlTS = System.currentTimeMillis();
                            uniq = "day";
                        } else {
                            uniq = "none";
                        }
                    }

                    JSONObject json = new JSONObject();
                    JSONObject value = new JSONObject();
                    value.put("from_", model2Json(model));
                    JSONObject to_url = new JSONObject();
                    to_url.put("url", "DELETED");
                    value.put("to_url", to_url);
                    json.put("value", value);

                    mSendInterval = addEvent(context, "changeUrl", uniq, json);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports an added entry with a constant delta of 1 next to the model.
     */
    public static void addBookSD(final Context context, final HomePageModel model){
        new SendAsyncTask(context){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String uniq;
                    synchronized (SpeedDialAnalytics.class) {
                        if( (System.currentTimeMillis() - AddBookSDTS) > TimeUnit.DAYS.toMillis(1) ){
                            AddBookSDTS = System.currentTimeMillis();
                            uniq = "day";
                        } else {
                            uniq = "none";
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("value", model2Json(model));
                    json.put("delta", 1);

                    mSendInterval = addEvent(context, "AddBookSD", uniq, json);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * addEvent drops the pending adblockCount event before queuing this one, so only the latest
     * delta waits in the queue; a delta replaced before a send is not summed into the next one.
     */
    public static void adblockCount(final Context context, final long delta){
        new SendAsyncTask(context){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String uniq;
                    synchronized (SpeedDialAnalytics.class) {
                        if( (System.currentTimeMillis() - adblockTS) > TimeUnit.DAYS.toMillis(1) ){
                            adblockTS = System.currentTimeMillis();
                            uniq = "day";
                        } else {
                            uniq = "none";
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("value", delta);

                    mSendInterval = addEvent(context, "adblockCount", uniq, json);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Queues json (null means flush only), decides whether a send is due, and returns sendMap's
     * send_interval, or 0 when nothing was sent. The queue is snapshotted and reset inside the
     * lock, but the network call runs outside it, so other threads can keep queuing while a batch
     * is in flight.
     */
    private static long addEvent(Context context, String name, String uniq, JSONObject json){
        if (json != null) {
            try {
                // name and uniq are written into the caller's object, so the event body and these
                // tags share one JSON object.
                json.put("name", name);
                json.put("uniq", uniq);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }

        String array = "";
        synchronized (mStatSync) {
            if (json != null) {
                if (Utils.isStringsEquals(name, "adblockCount")) {
                    try {
                        for (int i = 0; i < mStat.length(); i++) {
                            if (Utils.isStringsEquals(mStat.getJSONObject(i).getString("name"), "adblockCount")) {
                                // break removes only the first match; since every adblockCount
                                // call passes through here, at most one is ever pending.
                                mStat.remove(i);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                }

                mStat.put(json);
            }

            // A send is due when the deadline has passed or on a flush call, and only when
            // something is queued; e.g. with mSendTS 20 s ahead, events in that window accumulate
            // and go out with the next due call.
            if ( ((System.currentTimeMillis() > mSendTS) || (json == null)) && (mStat.length() > 0) ) {
                if (mSendDue) {
                    array = mStat.toString();
                    mStat = new JSONArray();
                } else {
                    // The queue is kept, but the server still gets a request, so its answer can
                    // update the interval and send_que.
                    array = "false";
                }
                // Default 20-second gap before the next send; sendMap overwrites it when the
                // server returns a positive interval.
                mSendTS = System.currentTimeMillis() + (20 * 1000);
            }
        }
        if(!Utils.isStringEmpty(array)) {
            return sendMap(context, array);
        } else {
            return 0;
        }
    }

    /**
     * Posts one batch with the install id and first-use time, then parses the JSON answer and
     * applies its install_id, send_interval and send_que settings. The whole exchange runs under
     * mInstallSync, so sends run one at a time and the stored install id is read and updated by
     * one thread at a time.
     */
    private static long sendMap(Context context, String json) {
        long send_interval = 0;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("stat_version", "3"));
        params.add(new BasicNameValuePair("cbr", "Android"));
        params.add(new BasicNameValuePair("stat", json));

        synchronized (mInstallSync) {
            SharedPreferences sp = context.getSharedPreferences("SpeedDialAnalytics", Context.MODE_PRIVATE);
            // "-1" marks a device with no server id yet; a later answer carrying a non-empty
            // install_id replaces it.
            String install_id = sp.getString("install_id", "-1");
            params.add(new BasicNameValuePair("install_id", install_id));
            long install_ts = sp.getLong("install_ts", 0l);
            // The first send stores the current time as install_ts, and later sends reuse it.
            if(install_ts == 0){
                install_ts = System.currentTimeMillis();
                sp.edit().putLong("install_ts", install_ts).apply();
            }
            params.add(new BasicNameValuePair("install_ts", Long.toString(install_ts)));

            HttpClient httpClient = new DefaultHttpClient();
            boolean delivered = false;
            try {
                HttpPost httpPost = new HttpPost("https://stats.example/myspeed_tips/api/custom-stat.php");
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                // Set only once execute returns, so errors while reading or parsing the answer do
                // not count as undelivered and do not requeue the batch.
                delivered = true;
                String answer = Utils.inputStreamToString(response.getEntity().getContent());

                Utils.log("SpeedDialAnalytics (json)", json);
                Utils.log("SpeedDialAnalytics (answer)", answer);

                Map<String, Object> map = JsonHelper.toMap(answer);
                if (Utils.isStringsEquals(install_id, "-1")) {
                    install_id = Utils.map2string(map, "install_id");
                    if (!Utils.isStringEmpty(install_id)) {
                        sp.edit().putString("install_id", install_id).apply();
                    }
                }
                // server-provided interval in seconds before the next send
                send_interval = Utils.map2long(map, "send_interval");
                // A non-positive interval leaves the 20-second deadline from addEvent in place;
                // e.g. 300 moves it five minutes ahead.
                if (send_interval > 0) {
                    mSendTS = System.currentTimeMillis() + (send_interval * 1000);
                }
                // Sending stays on unless the answer contains send_que and it reads false.
                mSendDue = !map.containsKey("send_que") || Utils.map2bool(map, "send_que");
            } catch (Throwable e) {
                Utils.printStackTrace(e);
                // A failed request puts the batch back at the head of the queue; the "false"
                // placeholder is not an event array and is not requeued.
                if (!delivered && !Utils.isStringsEquals(json, "false")) {
                    requeue(json);
                }
            } finally {
                // Runs in every case, so each send's client releases its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return send_interval;
    }

    /**
     * Prepends the failed batch to whatever was queued meanwhile, keeping the original order: e.g.
     * batch [a,b] and pending [c] become [a,b,c]. If the batch can't be parsed, the pending queue
     * is left as it is.
     */
    private static void requeue(String json) {
        synchronized (mStatSync) {
            try {
                JSONArray pending = new JSONArray(json);
                for (int i = 0; i < mStat.length(); i++) {
                    pending.put(mStat.get(i));
                }
                mStat = pending;
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    /**
     * Serializes an entry as id (its server order), url and type, plus a fixed book_info block; a
     * failure midway returns the fields written so far.
     */
    private static JSONObject model2Json(HomePageModel model){
        JSONObject json = new JSONObject();
        try {
            json.put("id", model.getServerOrder());
            json.put("url", model.getUrl());
            json.put("type", model.getType());

            JSONObject book_info = new JSONObject();
            book_info.put("version", 2);
            book_info.put("source", "server");
            json.put("book_info", book_info);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return json;
    }

    /**
     * Base for the event tasks: doInBackground builds and queues the event and sets mSendInterval,
     * and onPostExecute, on the UI thread, turns a positive interval into a delayed flush.
     */
    private static abstract class SendAsyncTask extends AsyncTask<Void, Void, Void> {
        protected Context mContext;
        protected long mSendInterval = 0;

        public SendAsyncTask(Context context){
            mContext = context;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(mSendInterval > 0)  {
                // new Handler() binds to the looper of the UI thread that runs onPostExecute; the
                // flush itself goes back to the thread pool because it may do network I/O.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // A null event skips the deadline check, so whatever is queued is
                                // sent; e.g. an interval of 60 flushes about a minute after this
                                // send.
                                addEvent(mContext, "", "", null);
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, mSendInterval * 1000);
            }
        }
    }
}
