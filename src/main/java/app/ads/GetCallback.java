/*
 * Wraps a caller's HttpHelper.Callback for one GET attempt. Outcomes are passed on, but an error
 * is held back until the helper's shared retryCount reaches maxRetries. When onFinish arrives and
 * nothing was passed on, it schedules a fresh attempt through helper.getHttpWithRetry 500 ms
 * later, so the caller sees onFinish once, after the last attempt. Each attempt records its own
 * Firebase Performance trace, started in onStart and stopped in onFinish.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import org.json.JSONObject;

class GetCallback implements HttpHelper.Callback {
    final HttpHelper helper;
    final String url;
    final HttpHelper.Callback callback;
    final int maxRetries;
    final int api;
    final Trace trace;
    // This attempt's own: another request on the same helper can't mark it answered.
    boolean responded = false;

    GetCallback(HttpHelper helper, String url, HttpHelper.Callback callback, int maxRetries, int api) {
        this.helper = helper;
        this.url = url;
        this.callback = callback;
        this.maxRetries = maxRetries;
        this.api = api;
        this.trace = FirebasePerformance.getInstance().newTrace("http_get " + url.split("\\?")[0]);
    }

    @Override
    public void onNoUpdate(String url, JSONObject json, long responseTimeMs) {
        this.trace.incrementMetric("onNoUpdate", 1L);
        AppUtils.logDebug("HttpHelper", "getHttp onNoUpdate " + url);
        this.responded = true;
        if (callback != null) {
            callback.onNoUpdate(url, json, responseTimeMs);
        }
    }

    @Override
    public void onMessage(String url, String message, JSONObject json, long responseTimeMs) {
        this.trace.incrementMetric("onMessage", 1L);
        AppUtils.logDebug("HttpHelper", "getHttp onMessage " + url);
        this.responded = true;
        if (callback != null) {
            callback.onMessage(url, message, json, responseTimeMs);
        }
    }

    @Override
    public void onError(String url, String error, long responseTimeMs) {
        this.trace.incrementMetric("onError", 1L);
        // A held-back error leaves responded false, and that flag alone makes onFinish schedule
        // the next attempt.
        int retries = this.helper.retryCount;
        this.helper.retryCount++;
        if (retries >= this.maxRetries) {
            AppUtils.logDebug("HttpHelper", "getHttp onError " + url);
            this.responded = true;
            if (callback != null) {
                callback.onError(url, error, responseTimeMs);
            }
        }
    }

    @Override
    public void onFinish(String url) {
        // Stopped on every attempt, including ones about to be retried, because the retry builds a
        // new GetCallback with its own trace.
        this.trace.stop();
        if (this.responded) {
            AppUtils.logDebug("HttpHelper", "getHttp onFinish " + url);
            if (callback != null) {
                callback.onFinish(url);
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                AppUtils.logDebug("HttpHelper", "getHttp onRetry " + helper.retryCount + " " + url);
                // url here is onFinish's parameter, the resolved request URL, so sendRequest uses
                // it as given. The caller's callback is passed on rather than this wrapper, and
                // maxRetries stays the same; only the shared count moves toward the limit.
                helper.getHttpWithRetry(url, api, callback, maxRetries);
            }, 500L);
        }
    }

    @Override
    public void onStart(String url) {
        this.trace.start();
        AppUtils.logDebug("HttpHelper", "getHttp onStart " + url);
        this.responded = false;
        // Passed on for each attempt, so a caller sees onStart once per retry but onFinish only
        // once.
        if (callback != null) {
            callback.onStart(url);
        }
    }

    @Override
    public void onSuccess(String url, JSONObject json, long responseTimeMs) {
        this.trace.incrementMetric("onSuccess", 1L);
        AppUtils.logDebug("HttpHelper", "getHttp onSuccess " + url);
        this.responded = true;
        if (callback != null) {
            callback.onSuccess(url, json, responseTimeMs);
        }
    }
}
