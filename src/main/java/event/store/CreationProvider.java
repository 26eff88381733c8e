package event.store;

import android.content.Context;

/**
 * Each get() asks all three providers again and builds a new Worker, so nothing is cached here. A
 * null from sizeProvider throws NullPointerException when it is unboxed.
 */
public final class CreationProvider implements factory.Factory<Worker> {
    private final inject.Provider<Context> contextProvider;
    private final inject.Provider<String> nameProvider;
    private final inject.Provider<Integer> sizeProvider;

    public CreationProvider(inject.Provider<Context> contextProvider, inject.Provider<String> nameProvider, inject.Provider<Integer> sizeProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.sizeProvider = sizeProvider;
    }

    public static CreationProvider create(inject.Provider<Context> contextProvider, inject.Provider<String> nameProvider, inject.Provider<Integer> sizeProvider) {
        return new CreationProvider(contextProvider, nameProvider, sizeProvider);
    }

    /**
     * Static entry point that bypasses the providers. The arguments go to Worker unchanged.
     */
    public static Worker newWorker(Context context, String name, int size) {
        return new Worker(context, name, size);
    }

    @Override
    public Worker get() {
        return newWorker(this.contextProvider.get(), this.nameProvider.get(), this.sizeProvider.get().intValue());
    }
}
