/*
 * Sends GET and POST requests through a shared OkHttp client, adding Authorization, Timekey,
 * Version and api headers and resolving relative paths against ServerList's server URL. Each JSON
 * reply goes to onMessage, onNoUpdate or onSuccess, and failures go to onError; all are posted to
 * the main looper and followed by onFinish. getHttp and postHttp reset retryCount and wrap the
 * caller's callback in GetCallback or PostCallback, which call back into getHttpWithRetry or
 * postHttpWithRetry to retry.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import com.hk43420.race668.libs.JNIHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * retryCount lives on the instance. GetCallback and PostCallback read and write it, so the
 * attempts of one request share it. getHttp and postHttp set it back to 0 for each new request;
 * each attempt's callback keeps its own responded flag.
 */
public class HttpHelper {
    int retryCount = 0;
    private final int retryDelayMs = 500;
    /**
     * onStart runs synchronously on the thread that called sendRequest; every other method is
     * posted to the main looper.
     */
    public interface Callback {
        void onNoUpdate(String url, JSONObject json, long responseTimeMs);
        void onMessage(String url, String message, JSONObject json, long responseTimeMs);
        void onError(String url, String error, long responseTimeMs);
        void onFinish(String url);
        void onStart(String url);
        void onSuccess(String url, JSONObject json, long responseTimeMs);
    }

    /**
     * Leaves retryCount alone, so GetCallback can call it for each retry without restarting the
     * count.
     */
    final void getHttpWithRetry(String url, int api, Callback callback, int remainingRetries) {
        sendRequest(url, api, null, new GetCallback(this, url, callback, remainingRetries, api));
    }

    /**
     * Runs on an OkHttp worker thread, where the body is read and parsed; only the callback calls
     * move to the main thread.
     */
    private void handleResponse(Call call, Response response, Callback callback, long startTimeMs) {
        if (callback == null) {
            return;
        }
        final String url = call.request().url().toString();
        if (response.isSuccessful() && response.body() != null) {
            try {
                final JSONObject rootJson = new JSONObject(response.body().string());
                // "message" is checked first, so {"message":"x","updated":false} goes to
                // onMessage. {"updated":false} goes to onNoUpdate, and {"updated":true} or a reply
                // without that key goes to onSuccess.
                if (rootJson.has("message")) {
                    // responseTimeMs is computed when the posted task runs, so it includes time
                    // spent waiting on the main queue.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onMessage(url, rootJson.optString("message"), rootJson, AppUtils.getGmtTimeMillis() - startTimeMs));
                } else if (rootJson.has("updated") && !rootJson.optBoolean("updated")) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onNoUpdate(url, rootJson, AppUtils.getGmtTimeMillis() - startTimeMs));
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(url, rootJson, AppUtils.getGmtTimeMillis() - startTimeMs));
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (AppUtils.isDebugBuild()) {
                        callback.onError(url, "onFailure_2 : " + e.getLocalizedMessage(), AppUtils.getGmtTimeMillis() - startTimeMs);
                    } else {
                        callback.onError(url, "網絡連接不穩定或無法連接到伺服器", AppUtils.getGmtTimeMillis() - startTimeMs);
                    }
                });
            } finally {
                response.close();
            }
        } else {
            // Reached for non-2xx codes or a missing body; the status message is read before the
            // response is closed.
            String reason = response.message();
            response.close();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (AppUtils.isDebugBuild()) {
                    callback.onError(url, "onFailure_1 : " + reason, AppUtils.getGmtTimeMillis() - startTimeMs);
                } else {
                    callback.onError(url, "網絡連接不穩定或無法連接到伺服器", AppUtils.getGmtTimeMillis() - startTimeMs);
                }
            });
        }
        // Posted after the outcome task, and the main looper runs posts in order, so the wrapper
        // has already set responded when onFinish decides whether to retry.
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinish(url));
    }

    private void sendRequest(String urlOrPath, int api, HashMap params, Callback callback) {
        long startTimeMs = AppUtils.getGmtTimeMillis();
        String url;
        if (!urlOrPath.toLowerCase().startsWith("http:") && !urlOrPath.toLowerCase().startsWith("https:")) {
            url = ServerList.getInstance().getServerUrl() + urlOrPath;
        } else {
            url = urlOrPath;
        }
        if (callback != null) {
            callback.onStart(url);
        }
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params != null) {
            // The raw map is read as String entries; a key or value of another type throws
            // ClassCastException here, on the calling thread.
            for (Map.Entry<String, String> entry : (Set<Map.Entry>)params.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.header("Authorization", JNIHelper.e());
        requestBuilder.header("Timekey", JNIHelper.d(String.valueOf(AppUtils.getGmtTimeMillis())));
        requestBuilder.header("Version", AppUtils.getAppVersionTag());
        requestBuilder.header("api", String.valueOf(api));
        requestBuilder.url(url);
        // Any non-null params, even an empty map, make this a POST with a form body; null leaves
        // it a GET.
        if (params != null) {
            requestBuilder.post(formBodyBuilder.build());
        }
        HttpClientHolder.getInstance().getClient().newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                handleFailure(call, exception, callback, startTimeMs);
            }
            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(call, response, callback, startTimeMs);
            }
        });
    }

    final void postHttpWithRetry(String url, int api, HashMap params, Callback callback, int remainingRetries) {
        sendRequest(url, api, params, new PostCallback(this, callback, remainingRetries, api, params));
    }

    /**
     * This allows two attempts before onError reaches the caller. The first error sees 0 < 1 and
     * is retried; the second sees 1 and is delivered.
     */
    public void getHttp(String url, int api, Callback callback) {
        retryCount = 0;
        getHttpWithRetry(url, api, callback, 1);
    }

    /**
     * Handles OkHttp failures that produce no response, such as a connect failure or timeout.
     * onError and onFinish share one posted task, so their order is fixed.
     */
    public void handleFailure(Call call, IOException exception, Callback callback, long startTimeMs) {
        if (callback == null) {
            return;
        }
        final String url = call.request().url().toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AppUtils.isDebugBuild()) {
                callback.onError(url, "onFailure_3 : " + exception.getLocalizedMessage(), AppUtils.getGmtTimeMillis() - startTimeMs);
            } else {
                callback.onError(url, "網絡連接不穩定或無法連接到伺服器", AppUtils.getGmtTimeMillis() - startTimeMs);
            }
            callback.onFinish(url);
        });
    }

    /**
     * PostCallback holds a reference to params, so a retry sends the map as it stands at that
     * moment.
     */
    public void postHttp(String url, int api, HashMap params, Callback callback) {
        retryCount = 0;
        postHttpWithRetry(url, api, params, callback, 1);
    }
}
