/*
 * A base fragment that fetches JSON from a URL template in its arguments, hands each outcome to
 * overridable hooks and keeps the last result across state saves. The template may contain RACEID,
 * which is replaced by the activity's current race id, and TIMESTAMP, which is replaced by the
 * timestamp of the last successful response. loadData runs on every resume unless that is turned
 * off. Each HttpHelper callback updates cachedJson, message and updateStamp, and a message clears
 * the cached data. Saved state holds these values, with the JSON gzip-compressed, and
 * onViewStateRestored replays either the message or the data to the hooks.
 */
package app.fragments;

import app.ads.HttpHelper;
import app.ads.AppUtils;
import app.ads.GzipCodec;
import app.ads.ToastHelper;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.ActivityMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class RaceFragment extends Fragment {

    public String position;                 // arg_position

    protected String url = "";              // arg_url

    protected int apiVersion = 1;           // arg_api
    protected boolean loadOnResume = true;  // arg_onresum_loaddata

    /**
     * Holds the timestamp of the last successful response. While it is empty, the TIMESTAMP
     * placeholder is removed from the request URL instead of being filled in.
     */
    protected String updateStamp = "";      // save bundle
    /**
     * The race the cached state belongs to. loadData compares it with the activity's race id and
     * drops the cached state when they differ.
     */
    protected String raceId = "";           // change race reset

    protected JSONObject cachedJson = null; // save bundle
    protected String message = "";          // save bundle

    protected TextView statusView;

    private boolean loggingEnabled = false;

    public RaceFragment() {
    }

    /**
     * Builds multi-line status text from whichever optional server fields are present. Times
     * arrive as yyyyMMddHHmmss and are shown as HH:mm:ss, so a 14-digit value ending in 093005
     * shows as 09:30:05. A value that cannot be parsed is left out silently, and without a
     * statusView nothing happens.
     */
    private void showResponseInfo(JSONObject json, long responseTime) {
        if (statusView != null) {
            String info = json.optString("server", "");
            if (json.has("loadTime"))
                info += "\nloadTime: " + json.optInt("loadTime") + "ms";
            if (json.has("timestamp")) {
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                SimpleDateFormat shownFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                try {
                    info += "\ntimestamp: " + shownFormat.format(serverFormat.parse(json.optString("timestamp")));
                } catch (ParseException e) {
                }
            }
            if (json.has("cacheTime")) {
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                SimpleDateFormat shownFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                try {
                    info += "\ncacheTime: " + shownFormat.format(serverFormat.parse(json.optString("cacheTime")));
                } catch (ParseException e) {
                }
            }
            if (json.has("cacheCount"))
                info += "\ncacheCount: " + json.optInt("cacheCount");
            info += "\nresponseTime: " + responseTime + "ms";
            statusView.setText(info);
        }
    }

    public void changeRace() {
        // Only race-bound URLs hold per-race state. raceId itself is not changed here, and the
        // next loadData records the new id.
        if (!url.contains("RACEID")) return;

        if ((!getRaceId().isEmpty())) {
            logDebug("changeRace : " + getRaceId());
            updateStamp = "";
            cachedJson = null;
            message = "";
            onRaceReset();
        }
    }

    protected void onRaceReset() {
    }

    protected void onMessageReceived(String msg) {
    }

    protected void onRefreshData() {
    }

    protected void onDataLoaded(JSONObject json) {
    }

    public String getRaceId() {
        if (getActivity() instanceof ActivityMain) return ((ActivityMain) getActivity()).getRaceId();
        return "";
    }

    protected void logDebug(String text) {
        if (loggingEnabled)
            AppUtils.logDebug("lifecycle Fragment " + (getArguments() == null ? "" : getArguments().getString("ARG_POSITION")), text);
    }

    public void loadData() {

        String uri = url;

        // An empty template means this fragment loads nothing.
        if (uri.isEmpty()) return;

        if (uri.contains("RACEID")) {
            // No request is sent until the activity has a race id.
            if (getRaceId().isEmpty()) {
                return;
            }
            // Switching race drops the old race's state before the URL is built, so the TIMESTAMP
            // step below sends no timestamp.
            if (!getRaceId().equals(raceId)) {
                raceId = getRaceId();
                updateStamp = "";
                cachedJson = null;
                message = "";
            }
            // For example, "list?RACEID&TIMESTAMP" with race id 7 and no stored stamp becomes
            // "list?raceid=7&".
            uri = uri.replace("RACEID", "raceid=" + getRaceId());
        }

        if (uri.contains("TIMESTAMP")) {
            if (updateStamp.isEmpty())
                uri = uri.replace("TIMESTAMP", "");
            else
                uri = uri.replace("TIMESTAMP", "timestamp=" + updateStamp);
        }

        new HttpHelper().getHttp(uri, apiVersion, new HttpHelper.Callback() {
            @Override
            public void onStart(String uri) {
                logDebug("loadData : " + uri);
            }

            @Override
            public void onFinish(String uri) {

            }

            @Override
            public void onSuccess(String uri, JSONObject response, long costTime) {
                logDebug("loadData onSuccess : " + uri);
                showResponseInfo(response, costTime);
                message = "";
                cachedJson = response;
                // optString gives "" when the field is missing, so the next request then carries
                // no timestamp.
                updateStamp = response.optString("timestamp");
                // An exception thrown by a subclass hook is shown as a toast instead of escaping
                // the callback, and the new cache is kept.
                try {
                    onDataLoaded(cachedJson);
                } catch (Exception e) {
                    ToastHelper.getInstance().showToast(e.getMessage());
                }

            }

            @Override
            public void onNoUpdate(String uri, JSONObject response, long costTime) {
                logDebug("loadData onNoUpdate : " + uri);
                showResponseInfo(response, costTime);
            }

            @Override
            public void onMessage(String uri, String msg, JSONObject response, long costTime) {
                logDebug("loadData onMessage : " + uri);
                showResponseInfo(response, costTime);
                // A message replaces the data. Clearing the stamp makes the next request omit the
                // timestamp.
                message = msg;
                cachedJson = null;
                updateStamp = "";
                onMessageReceived(message);
            }

            @Override
            public void onError(String uri, String message, long costTime) {
                logDebug("loadData onError : " + uri);
                ToastHelper.getInstance().showToast(message);
            }

        });
    }

    /**
     * This only calls the hook; it does not call loadData itself.
     */
    public void refresh() {
        onRefreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults stay, and the empty url makes loadData return at once.
        if (getArguments() != null) {
            position = getArguments().getString("ARG_POSITION");

            url = getArguments().getString("ARG_URL");
            apiVersion = getArguments().getInt("ARG_API");
            loadOnResume = getArguments().getBoolean("ARG_ONRESUM_LOADDATA", true);
            loggingEnabled = getArguments().getBoolean("ARG_LOG", false);

            if (savedInstanceState != null) {
                try {
                    logDebug("onCreate LoadSavedInstance");
                    raceId = savedInstanceState.getString("mRaceId", "");
                    updateStamp = savedInstanceState.getString("mUpdateStamp");
                    // "" was saved while a message showed instead of data.
                    String json = savedInstanceState.getString("mJSON");
                    // A missing mJSON key gives null here, and so does a compression failure at
                    // save time. isEmpty then throws, and the catch below resets the state.
                    cachedJson = json.isEmpty() ? null : new JSONObject(GzipCodec.decompress(json));
                    message = savedInstanceState.getString("mMessage", "");
                    // State saved for a different race than the activity's current one is thrown
                    // away through the same reset path.
                    if (!raceId.isEmpty() && !raceId.equals(getRaceId())) {
                        throw new Exception("RaceId not match");
                    }
                } catch (Exception e) {
                    logDebug("onCreate LoadSavedInstance Failed: " + e.getMessage());
                    raceId = "";
                    updateStamp = "";
                    cachedJson = null;
                    message = "";
                }
            } else {
                logDebug("onCreate New Instance");
            }
        }
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        logDebug("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume");
        // When this is false, data loads only when something else calls loadData.
        if (loadOnResume) {
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logDebug("onSaveInstanceState");
        outState.putString("mRaceId", raceId);

        outState.putString("mUpdateStamp", updateStamp);
        try {
            outState.putString("mJSON", cachedJson == null ? "" : GzipCodec.compress(cachedJson.toString()));
        } catch (Exception e) {
        }
        outState.putString("mMessage", message);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            logDebug("onViewStateRestored");
            // The message takes priority. The callbacks never leave a message and cached data set
            // together, but a restored bundle is not checked for this.
            if (!message.isEmpty()) {
                onMessageReceived(message);
            } else if (cachedJson != null) {
                onDataLoaded(cachedJson);
            }
        }
    }
}
