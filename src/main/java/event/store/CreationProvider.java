/*
 * Builds a Worker for Dagger injection: each get() call pulls a fresh Context, name and size from
 * the three providers and hands them to the static newWorker, which just calls the Worker
 * constructor. create is a static shortcut for the constructor.
 */
package event.store;

import android.content.Context;

public final class CreationProvider implements dagger.internal.Factory<Worker> {
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<String> nameProvider;
    private final javax.inject.Provider<Integer> sizeProvider;

    public CreationProvider(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<String> nameProvider, javax.inject.Provider<Integer> sizeProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.sizeProvider = sizeProvider;
    }

    public static CreationProvider create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<String> nameProvider, javax.inject.Provider<Integer> sizeProvider) {
        return new CreationProvider(contextProvider, nameProvider, sizeProvider);
    }

    public static Worker newWorker(Context context, String name, int size) {
        return new Worker(context, name, size);
    }

    @Override
    public Worker get() {
        // The Integer from sizeProvider is unboxed with intValue, so a provider that returns null
        // throws NullPointerException here.
        return newWorker(this.contextProvider.get(), this.nameProvider.get(), this.sizeProvider.get().intValue());
    }
}
