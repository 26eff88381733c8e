/*
 * Receives the results of the server cache-clear request started by the settings fragment. onStart
 * shows the progress dialog and onFinish dismisses it. Server messages appear as a snackbar in the
 * activity's coordinator layout, or as a toast once the fragment has no activity. Success,
 * no-update and error results are ignored.
 */
package com.hk43420.race668;

import app.ads.AppUtils;
import app.ads.HttpHelper;
import app.ads.ToastHelper;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

class ClearCacheCallback implements HttpHelper.Callback {

    final ActivitySetting.SettingsFragment fragment;
    final AlertDialog dialog;

    ClearCacheCallback(ActivitySetting.SettingsFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onStart(String tag) {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onSuccess(String tag, JSONObject result, long time) {

    }

    @Override
    public void onNoUpdate(String tag, JSONObject result, long time) {

    }

    @Override
    public void onMessage(String tag, String message, JSONObject result, long time) {
        // Checked on every message because the fragment may have left its activity while the
        // request was running.
        if (this.fragment.getActivity() != null) {
            AppUtils.showSnackbar(this.fragment.getActivity().findViewById(R.id.coordinatorLayout), message);
        } else {
            ToastHelper.getInstance().showToast(message);
        }
    }

    @Override
    public void onError(String tag, String message, long time) {

    }

    @Override
    public void onFinish(String tag) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
