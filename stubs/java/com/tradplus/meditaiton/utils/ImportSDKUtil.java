// Stand-in for TradPlus's test tools module (package name as the SDK spells it), which can't be
// had here. The tools are not part of this build, so showTestTools only logs that.
package com.tradplus.meditaiton.utils;

import android.app.Activity;
import android.util.Log;

public class ImportSDKUtil {
    private static final ImportSDKUtil INSTANCE = new ImportSDKUtil();

    public static ImportSDKUtil getInstance() {
        return INSTANCE;
    }

    public void showTestTools(Activity activity, String appId) {
        Log.i("TradPlus", "test tools are not in this build");
    }
}
