/*
 * Wraps the default SharedPreferences with a string-only layout. Every put stores "<random
 * code>|<value>" passed through JNIHelper.b, under a key also passed through JNIHelper.b. Reads
 * pass the stored string through JNIHelper.c and keep the part after the "|". Booleans are kept as
 * the strings "true" or "false" in the same layout. Each method fetches the preferences on every
 * call, and writes use apply, so they return before the data reaches disk.
 */
package app.ads;

import android.content.SharedPreferences;
import android.os.StrictMode;

import androidx.preference.PreferenceManager;

import com.hk43420.race668.MyApplication;
import com.hk43420.race668.libs.JNIHelper;

public class PrefStore {
    private static PrefStore instance = null;


    public static PrefStore getInstance() {
        if (instance == null) {
            instance = new PrefStore();
        }
        return instance;
    }


    /**
     * Gives 1000 to 9998, that is 1000 plus a truncated value below 8999; readers discard this
     * prefix.
     */
    private String randomCode() {
        return String.valueOf(1000 + (int) (Math.random() * 8999));
    }


    public boolean hasKey(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // The key is looked up in the same transformed form that the put methods write.
        return prefs.contains(JNIHelper.b(key));
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        String data;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        data = JNIHelper.c(prefs.getString(JNIHelper.b(key), JNIHelper.b(String.valueOf(defaultValue))));
        if (data.isEmpty()) {
            return defaultValue;
        } else if (data.split("\\|").length == 1) {
            return data.equals("true");
        }

        return data.split("\\|")[1].equals("true");
    }


    public String getString(String key, String defaultValue) {
        SharedPreferences prefs;
        String result = defaultValue;
        // Disk reads are allowed on this thread only while the preferences are fetched; finally
        // restores the previous policy even if the fetch throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        if (prefs != null) {
            result = JNIHelper.c(prefs.getString(JNIHelper.b(key), JNIHelper.b(defaultValue)));
            if (result.isEmpty()) {
                result = defaultValue;
            } else if (result.split("\\|", 2).length == 1) {
                // Every stored value has a "|", so a decoded value without one is the default of an
                // absent key.
                result = defaultValue;
            } else {
                // Everything after the first "|" is returned, so a stored "a|b" reads back whole.
                result = result.split("\\|", 2)[1];
            }
        }
        return result;
    }


    public void putBoolean(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Uses the same "code|value" layout as putString, so getString on this key returns "true"
        // or "false".
        editor.putString(JNIHelper.b(key), JNIHelper.b(randomCode() + "|" + (value ? "true" : "false")));
        editor.apply();
    }


    public void putString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(JNIHelper.b(key), JNIHelper.b(randomCode() + "|" + value));
        editor.apply();
    }


    public void remove(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Removes the entry under the transformed key, the same form the put methods write.
        editor.remove(JNIHelper.b(key));
        editor.apply();
    }
}
