/*
 * Decides how to attach a suppressed exception to its cause. When the Android SDK level, read by
 * reflection, is unknown or at least 19, it calls Throwable.addSuppressed directly. Otherwise it
 * falls back to the inherited platform implementation. The SDK level is read only once, in the
 * static initializer of the nested holder class, which the JVM runs the first time isSdkAtLeast
 * reads sdkInt.
 */
package app.errors;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableSuppressor extends PlatformImplementations {

    private static final class SdkVersion {
        public static final SdkVersion instance;
        public static final Integer sdkInt;

        static {
            Integer num = null;
            SdkVersion holder = new SdkVersion();
            instance = holder;
            Class<?> cls;
            Integer sdkVersion;
            try {
                cls = Class.forName("android.os.Build$VERSION");
                Object obj = cls.getField("SDK_INT").get(null);
                if (obj instanceof Integer) {
                    sdkVersion = (Integer) obj;
                } else {
                    sdkVersion = null;
                }
            } catch (Throwable e) {
                sdkVersion = null;
            }
            // A missing field, a failed reflective lookup, a non-Integer value or a value of zero
            // or less all leave sdkInt null, meaning unknown.
            if (sdkVersion != null && sdkVersion.intValue() > 0) {
                num = sdkVersion;
            }
            sdkInt = num;
        }
    }

    private final boolean isSdkAtLeast(int sdkVersion) {
        Integer num = SdkVersion.sdkInt;
        // An unknown level counts as new enough, so off Android the direct call is used. With
        // SDK_INT 18 and a request for 19, this returns false and the superclass handles it.
        if (num == null || num.intValue() >= sdkVersion) {
            return true;
        }
        return false;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
