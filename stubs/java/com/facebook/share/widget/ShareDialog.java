// Stand-in for the Facebook SDK's share dialog. There is no Facebook here: show records what it
// was asked to share (readable by tests) and reports onSuccess to the registered callback on the
// main looper.
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private static final List<ShareLinkContent> SHARED = new ArrayList<>();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
    }

    /** For tests: everything the share dialogs were asked to share, oldest first (the live list). */
    public static List<ShareLinkContent> getSharedForTest() {
        return SHARED;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * The mode is ignored here, unlike the Facebook SDK, which uses it to choose how the share
     * dialog appears.
     */
    public void show(ShareLinkContent content, Mode mode) {
        SHARED.add(content);
        FacebookCallback<Sharer.Result> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onSuccess(new Sharer.Result()));
        }
    }

    public enum Mode {
        AUTOMATIC
    }
}
