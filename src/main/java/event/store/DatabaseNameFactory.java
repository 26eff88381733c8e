package event.store;

import android.content.Context;

public final class DatabaseNameFactory implements factory.Factory<String> {
    private final inject.Provider<Context> contextProvider;

    public DatabaseNameFactory(inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DatabaseNameFactory create(inject.Provider<Context> contextProvider) {
        return new DatabaseNameFactory(contextProvider);
    }

    public static String getDatabaseName(Context context) {
        // The name passes through checkNotNull, so callers of get() can rely on a non-null
        // database name.
        return (String) factory.Preconditions.checkNotNull(ContextHelper.getDatabaseName(context));
    }

    @Override
    public String get() {
        return getDatabaseName(this.contextProvider.get());
    }
}
