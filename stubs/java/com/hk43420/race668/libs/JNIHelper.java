// Stand-in for the app's native library wrapper (libs/JNIHelper and its .so), which can't be had
// here. It keeps the wrapper's calls and does their work in plain Java with this project's own
// encodings: b and c are a round trip for stored preferences, d encodes values sent to the API
// (the stub server in stubs/server decodes them), e gives the Authorization value the stub server
// expects, and f gives no billing public key, so no purchase signature verifies.
package com.hk43420.race668.libs;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class JNIHelper {
    private static final String STORED = "p1:";
    private static final String SENT = "v1:";
    private static final int FLAGS = Base64.NO_WRAP | Base64.URL_SAFE;

    /** Encodes a preference key or value for storage. */
    public static String b(String plain) {
        return STORED + Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /** Decodes what b stored; anything b did not write reads as "". */
    public static String c(String stored) {
        if (stored == null || !stored.startsWith(STORED)) {
            return "";
        }
        try {
            return new String(Base64.decode(stored.substring(STORED.length()), FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Encodes a value sent to the API. */
    public static String d(String plain) {
        return SENT + Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /** The Authorization header value. */
    public static String e() {
        return "Race668 stand-in";
    }

    /** The billing public key: the stand-in has none. */
    public static String f() {
        return "";
    }
}
