/*
 * Wraps a caller's HttpHelper.Callback for one POST attempt and works like the GET wrapper, but
 * records no performance trace. Errors are held back until the helper's shared retryCount reaches
 * maxRetries. An onFinish with nothing passed on schedules postHttpWithRetry 500 ms later with the
 * same params; otherwise onFinish goes to the caller.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;

class PostCallback implements HttpHelper.Callback {
    final HttpHelper helper;
    final HttpHelper.Callback callback;
    final int maxRetries;
    final int api;
    /**
     * Kept so a retry can send the same form; the map itself is held, not a copy.
     */
    final HashMap params;
    // This attempt's own: another request on the same helper can't mark it answered.
    boolean responded = false;

    PostCallback(HttpHelper helper, HttpHelper.Callback callback, int maxRetries, int api, HashMap params) {
        this.helper = helper;
        this.callback = callback;
        this.maxRetries = maxRetries;
        this.api = api;
        this.params = params;
    }

    @Override
    public void onNoUpdate(String url, JSONObject json, long responseTimeMs) {
        AppUtils.logDebug("HttpHelper", "postHttp onNoUpdate " + url);
        this.responded = true;
        if (callback != null) {
            callback.onNoUpdate(url, json, responseTimeMs);
        }
    }

    @Override
    public void onMessage(String url, String message, JSONObject json, long responseTimeMs) {
        AppUtils.logDebug("HttpHelper", "postHttp onMessage " + url);
        this.responded = true;
        if (callback != null) {
            callback.onMessage(url, message, json, responseTimeMs);
        }
    }

    @Override
    public void onError(String url, String error, long responseTimeMs) {
        // A held-back error leaves responded false, so onFinish treats the attempt as unanswered
        // and retries.
        int retries = this.helper.retryCount;
        this.helper.retryCount++;
        if (retries >= this.maxRetries) {
            AppUtils.logDebug("HttpHelper", "postHttp onError " + url);
            this.responded = true;
            if (callback != null) {
                callback.onError(url, error, responseTimeMs);
            }
        }
    }

    @Override
    public void onFinish(String url) {
        if (this.responded) {
            AppUtils.logDebug("HttpHelper", "postHttp onFinish " + url);
            if (callback != null) {
                callback.onFinish(url);
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                AppUtils.logDebug("HttpHelper", "postHttp onRetry " + helper.retryCount + " " + url);
                // url is onFinish's parameter, the full request URL, so the retry skips the
                // server-URL prefix. The caller's callback is passed on, so the next PostCallback
                // wraps it rather than this one.
                helper.postHttpWithRetry(url, api, params, callback, maxRetries);
            }, 500L);
        }
    }

    @Override
    public void onStart(String url) {
        AppUtils.logDebug("HttpHelper", "postHttp onStart " + url);
        // Reset at the start of each attempt; sendRequest calls onStart before it enqueues the
        // request.
        this.responded = false;
        if (callback != null) {
            callback.onStart(url);
        }
    }

    @Override
    public void onSuccess(String url, JSONObject json, long responseTimeMs) {
        AppUtils.logDebug("HttpHelper", "postHttp onSuccess " + url);
        this.responded = true;
        if (callback != null) {
            callback.onSuccess(url, json, responseTimeMs);
        }
    }
}
