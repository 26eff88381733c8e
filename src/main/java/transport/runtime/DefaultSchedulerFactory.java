/*
 * Factory that builds a DefaultScheduler from five providers, calling each provider on every
 * get(); nothing is cached here.
 */
package transport.runtime;

import B4.a_2;

import H1.b_2;

import M1.x_2;

import java.util.concurrent.Executor;

public final class DefaultSchedulerFactory implements b_2 {
    /**
     * Each provider must yield the type that get() casts to: Executor, G1.e_2, x_2, N1.d_2 and
     * O1.b_2, in field order.
     */
    private final a_2 executorProvider;
    private final a_2 backendProvider;
    private final a_2 storeProvider;
    private final a_2 eventStoreProvider;
    private final a_2 synchronizerProvider;

    public DefaultSchedulerFactory(
            a_2 executorProvider,
            a_2 backendProvider,
            a_2 storeProvider,
            a_2 eventStoreProvider,
            a_2 synchronizerProvider) {
        this.executorProvider = executorProvider;
        this.backendProvider = backendProvider;
        this.storeProvider = storeProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.synchronizerProvider = synchronizerProvider;
    }

    public static DefaultSchedulerFactory create(
            a_2 executorProvider,
            a_2 backendProvider,
            a_2 storeProvider,
            a_2 eventStoreProvider,
            a_2 synchronizerProvider) {
        return new DefaultSchedulerFactory(
                executorProvider,
                backendProvider,
                storeProvider,
                eventStoreProvider,
                synchronizerProvider);
    }

    /**
     * Builds the scheduler straight from values, with no providers involved.
     */
    public static DefaultScheduler createScheduler(
            Executor executor,
            G1.e_2 backends,
            x_2 store,
            N1.d_2 eventStore,
            O1.b_2 synchronizer) {
        return new DefaultScheduler(executor, backends, store, eventStore, synchronizer);
    }

    @Override
    public DefaultScheduler get() {
        // Providers are called in argument order, executor first and synchronizer last, because
        // Java evaluates arguments left to right. A provider that returns the wrong type fails
        // here with ClassCastException.
        return createScheduler(
                (Executor) executorProvider.get(),
                (G1.e_2) backendProvider.get(),
                (x_2) storeProvider.get(),
                (N1.d_2) eventStoreProvider.get(),
                (O1.b_2) synchronizerProvider.get());
    }
}
