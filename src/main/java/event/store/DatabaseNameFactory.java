/*
 * Supplies the database name for injection by asking ContextHelper with the Context taken from
 * contextProvider on each get() call.
 */
package event.store;

import android.content.Context;

public final class DatabaseNameFactory implements dagger.internal.Factory<String> {
    private final javax.inject.Provider<Context> contextProvider;

    public DatabaseNameFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DatabaseNameFactory create(javax.inject.Provider<Context> contextProvider) {
        return new DatabaseNameFactory(contextProvider);
    }

    public static String getDatabaseName(Context context) {
        // checkNotNull makes a null name from ContextHelper fail at once instead of being
        // injected.
        return (String) dagger.internal.Preconditions.checkNotNull(ContextHelper.getDatabaseName(context));
    }

    @Override
    public String get() {
        return getDatabaseName(this.contextProvider.get());
    }
}
