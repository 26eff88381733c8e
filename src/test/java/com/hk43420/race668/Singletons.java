/*
 * Sets a static field, named instance unless told otherwise, to null on each given class by
 * reflection.
 */
package com.hk43420.race668;

import java.lang.reflect.Field;

/** Robolectric keeps static fields from test to test: the app's singletons start afresh here. */
final class Singletons {
    private Singletons() {
    }

    static void reset(Class<?>... classes) throws ReflectiveOperationException {
        reset("instance", classes);
    }

    static void reset(String field, Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            // Finds only a field the class declares itself, not an inherited one; otherwise it
            // throws NoSuchFieldException.
            Field instance = c.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
