/*
 * A static holder for app-wide settings. init sets the context and cache directory, and there is
 * also an enabled flag, a log level that starts at 1 and an nQY config object. getConfig and
 * getCacheDir fill in a default the first time they are called if nothing was set, and they keep
 * it for later calls.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.component.rdk.BUe.nQY;

import java.io.File;
import java.util.concurrent.TimeUnit;

public abstract class AppConfig {

    private static Context context;
    private static boolean enabled;

    private static nQY config;

    private static String cacheDirPath;
    private static int logLevel = 1;

    public static boolean debugMode = false;

    public static Context getContext() {
        return AppConfig.context;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void init(Context context, String cacheDir) {
        AppConfig.context = context;
        cacheDirPath = cacheDir;
    }

    public static void setConfig(nQY config) {
        AppConfig.config = config;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static nQY getConfig() {
        // When no config was set, one is built here and cached, using three 10,000 ms values. A
        // later setConfig replaces it.
        if (config == null) {
            config = new nQY.BUe("v_config")
                    .BUe(10 * 1000, TimeUnit.MILLISECONDS)
                    .rdk(10 * 1000, TimeUnit.MILLISECONDS)  // default 10s
                    .SX(10 * 1000, TimeUnit.MILLISECONDS)
                    .BUe();
        }
        return config;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static String getCacheDir() {
        // An empty path falls back to a "ttad_dir" folder under the context's files directory,
        // created if missing. This needs init to have set the context. Otherwise the failure is
        // swallowed, cacheDirPath stays unchanged, and null or empty is returned.
        if (TextUtils.isEmpty(cacheDirPath)) {
            try {
                File file = new File(getContext().getFilesDir(), "ttad_dir");
                if (!file.exists()) {
                    file.mkdirs();
                }
                cacheDirPath = file.getAbsolutePath();
            } catch (Throwable th) {
                //ignore
            }
        }
        return cacheDirPath;
    }

    public static int getLogLevel() {
        return logLevel;
    }
}
