// Stand-in for the Facebook SDK's login. There is no Facebook app or account here: a login reports
// onCancel to the registered callback, or onSuccess after a test's own call to
// setLoginSucceedsForTest(true); both on the main looper.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static boolean succeeds;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: whether the next logins succeed (otherwise they are canceled). */
    public static void setLoginSucceedsForTest(boolean loginSucceeds) {
        succeeds = loginSucceeds;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (succeeds) {
                target.onSuccess(new LoginResult());
            } else {
                target.onCancel();
            }
        });
    }

    /**
     * Does nothing in this stub, unlike the Facebook SDK, whose logOut clears the current access
     * token and profile.
     */
    public void logOut() {
    }
}
