/*
 * Static helpers for the ads package: view height and rotation animations, dp/px conversion from
 * the display density, GMT-based millisecond timestamps, JSON comparison over a filtered key set,
 * gated debug logging and a snackbar helper. Several methods read resources through
 * MyApplication.getAppContext(), so the application context must already be available. Two lazily
 * filled statics cache the version tag and the debuggable flag after their first successful
 * lookup. logDebug depends on PrefStore: it prints only on debuggable builds or when the stored
 * "key_notification_test" flag is true, and it routes long messages through logChunked.
 */
package app.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.Snackbar;
import com.hk43420.race668.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holds only static members, so it is used without creating instances.
 */
public abstract class AppUtils {

    /**
     * Shared generator behind randomInt; it is public, so other code can draw from the same
     * sequence.
     */
    public static Random random = new Random();

    private static SimpleDateFormat dateFormat = null;
    /**
     * Cached result of getAppVersionTag; null means not yet computed, and an empty string is
     * cached after a failed lookup.
     */
    private static String appVersionTag = null;
    /**
     * Boxed so that null can mean "not yet determined"; isDebugBuild fills it on its first
     * successful read.
     */
    private static Boolean debuggable = null;


    public static void animateViewHeight(final View view, final int fromHeight, final int toHeight, long duration) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear step on the already-interpolated time: from 0 to 200 at interpolatedTime
                // 0.25 gives 50. The view must already have layout params, and requestLayout is
                // needed on each frame for the new height to be measured.
                float newHeight = fromHeight + (toHeight - fromHeight) * interpolatedTime;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (int) newHeight;
                view.requestLayout();
            }
        };
        animation.setDuration(duration);
        view.startAnimation(animation);
    }


    public static void rotateView(final View view, final float fromDegrees, final float toDegrees, final float pivotXY, long duration) {
        Animation animation = new RotateAnimation(fromDegrees, toDegrees, pivotXY, pivotXY) {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The angle is set as the view's rotation property rather than through t, so the
                // final angle stays on the view once the animation ends; 0 to 180 at 0.5 gives 90
                // degrees.
                float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
                view.setRotation(degrees);
            }
        };
        animation.setFillAfter(true);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }


    private static void logChunked(String tag, String message) {
        int chunkSize = 4000;
        // Splits the message recursively into 4000-character pieces, so each Log.i call stays
        // within that size; a 9000-character message logs as 4000, 4000 and 1000.
        if (message.length() > chunkSize) {
            Log.i(tag, message.substring(0, chunkSize));
            logChunked(tag, message.substring(chunkSize));
        } else {
            Log.i(tag, message);
        }
    }


    public static float dpToPx(float dp) {
        Resources r = MyApplication.getAppContext().getResources();
        // Multiplies by the display density: 16dp at density 2.0 gives 32px.
        return dp * r.getDisplayMetrics().density;
    }


    public static View findChildByTag(ViewGroup viewGroup, int keyId, Object tag) {
        // Scans only direct children and returns the first whose tag under keyId equals tag. tag
        // must not be null, and null is returned when nothing matches.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (tag.equals(view.getTag(keyId))) {
                return view;
            }
        }
        return null;
    }


    public static int parseColorSafe(String colorString, Context context, int fallbackColorResId) {
        // Any exception from parseColor, such as an unrecognised format, falls back to the color
        // resource read through context.
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            return ContextCompat.getColor(context, fallbackColorResId);
        }
    }


    public static long getGmtTimeMillis() {
        // The zone does not change the epoch millisecond count; GMT only fixes the zone in which
        // the add calls of the methods below work.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return calendar.getTimeInMillis();
    }

    public static long getMillisAfterHours(int hours) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Negative hours move back in time; an argument of 1 gives the current time plus 3,600,000
        // ms.
        calendar.add(Calendar.HOUR, hours);
        return calendar.getTimeInMillis();
    }

    public static long getMillisAfterMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTimeInMillis();
    }

    public static long getMillisAfterSeconds(int seconds) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTimeInMillis();
    }


    public static float getScreenWidthDp() {
        // Pixel width divided by density: 1080px at density 2.625 gives about 411.4dp.
        return pxToDp(AppUtils.getScreenWidthPx());
    }


    public static int getScreenWidthPx() {
        Resources r = MyApplication.getAppContext().getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        return displayMetrics.widthPixels;
    }


    public static String getAppVersionTag() {
        // Returns the cached tag, even an empty one from an earlier failed lookup, so later calls
        // skip the package manager.
        if (appVersionTag != null) {
            return appVersionTag;
        }

        try {
            Context context = MyApplication.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode;
            // The long version code is narrowed to int; the tag then reads like
            // "android|1.2.0|42".
            versionCode = (int) PackageInfoCompat.getLongVersionCode(packageInfo);
            appVersionTag = "android|" + packageInfo.versionName + "|" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersionTag = "";
        }

        return appVersionTag;
    }


    public static boolean isDebugBuild() {
        if (debuggable == null) {
            try {
                int debugFlag = MyApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
                debuggable = (debugFlag != 0);
            } catch (Exception ignore) {
                // An exception returns false without caching, so the next call tries again.
                return false;
            }
        }
        return debuggable;
    }


    public static boolean equalsJson(JSONObject obj1, JSONObject obj2) {
        // Passing null for both include and exclude compares every key found in either object.
        return jsonEqualsFiltered(obj1, obj2, null, null);
    }


    // 只比較 include 中有提到的欄位，或排除 exclude 中指定的欄位。若兩者都有指定，只會比較 「include ∩ ~exclude」的欄位，也就是同時在 include 但不在 exclude 的欄位。
    public static boolean jsonEqualsFiltered(JSONObject obj1, JSONObject obj2, Collection includedKeys, Collection excludedKeys) {
        // The key sets of both objects are merged, so a key present on only one side is compared
        // against null and makes the result false.
        Set keys = collectKeys(obj1);
        keys.addAll(collectKeys(obj2));

        // 移除不在 include 的欄位
        if (includedKeys != null) {
            // retainAll keeps the keys that includedKeys contains, so its elements must be the
            // same strings the objects use as keys.
            keys.retainAll(includedKeys);
        }

        // 移除有在 exclude 中列出的欄位
        if (excludedKeys != null) {
            keys.removeAll(excludedKeys);
        }

        Object val1;
        Object val2;
        for (Object key : keys) {
            // The values are reset on each pass, so a missing key reads as null rather than as the
            // previous key's value.
            val1 = null;
            val2 = null;

            try {
                val1 = obj1.get(key.toString());
            } catch (JSONException e) {
            }
            try {
                val2 = obj2.get(key.toString());
            } catch (JSONException e) {
            }

            // Checking from both sides makes a key pass only when both values are null or each
            // equals the other; {"a":1,"b":2} and {"a":1,"b":3} with exclude ["b"] give true.
            if (val1 != null && !val1.equals(val2)) {
                return false;
            }
            if (val2 != null && !val2.equals(val1)) {
                return false;
            }
        }
        return true;
    }


    private static Set collectKeys(JSONObject json) {
        // TreeSet keeps the keys sorted and drops duplicates, so the merged set in
        // jsonEqualsFiltered holds each key once.
        Set set = new TreeSet();
        for (Object key : new IteratorIterable(json.keys())) {
            set.add(key);
        }
        return set;
    }


    public static void logDebug(String tag, String message) {
        // The preference is read on every call, so changing "key_notification_test" takes effect
        // without a restart.
        if (isDebugBuild() || PrefStore.getInstance().getBoolean("key_notification_test", false)) {
            logChunked(tag, message);
        }
    }


    public static float pxToDp(float px) {
        Resources r = MyApplication.getAppContext().getResources();
        return px / r.getDisplayMetrics().density;
    }


    public static int randomInt(int from, int to) {
        // Both bounds are inclusive: randomInt(3, 5) draws nextInt(3) and adds 3, giving 3, 4 or
        // 5. If to is below from, the bound is not positive and nextInt throws.
        return random.nextInt((to - from) + 1) + from;
    }


    public static float roundTo(float value, int digit) {
        float scaleFactor = (float) Math.pow(10, digit);
        // Scales, rounds to a whole number and scales back: roundTo(3.14159f, 2) gives 314.159,
        // then 314, then 3.14. The float result may not be an exact decimal.
        return (float) Math.round(value * scaleFactor) / scaleFactor;
    }


    public static void showSnackbar(View view, String text) {
        // A null view, null text or empty text shows nothing.
        if (view == null || text == null || text.isEmpty()) return;
        // The text is parsed as HTML in legacy mode and stays up for 8000 ms unless closed with
        // the red action. Any exception from building or showing the snackbar is swallowed.
        try {
            Snackbar snackbar;
            snackbar = Snackbar.make(view, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY), 8000);
            snackbar.setActionTextColor(Color.RED);
            snackbar.setAction("關閉", v -> snackbar.dismiss());
            snackbar.show();
        } catch (Exception e) {
        }
    }


    /**
     * Adapts an Iterator for for-each loops. It returns the same iterator every time, so it can be
     * iterated only once.
     */
    private static class IteratorIterable implements Iterable {
        private final Iterator iterator;

        public IteratorIterable(Iterator iterator) {
            this.iterator = iterator;
        }

        @Override
        public Iterator iterator() {
            return iterator;
        }
    }
}
