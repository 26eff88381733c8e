/*
 * Factory that builds an x_2 by calling h_2.a with a Context, an N1.d_2, an M1.f_2 and a P1.a_2,
 * then passing the result through H1.d_2.d and casting it. get() calls all four providers each
 * time and caches nothing.
 */
package transport.runtime;

import B4.a_2;

import H1.b_2;

import M1.x_2;

import android.content.Context;

public final class EventStoreFactory implements b_2 {
    private final a_2 contextProvider;
    private final a_2 eventStoreProvider;
    private final a_2 clockProvider;
    private final a_2 configProvider;

    public EventStoreFactory(
            a_2 contextProvider,
            a_2 eventStoreProvider,
            a_2 clockProvider,
            a_2 configProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.clockProvider = clockProvider;
        this.configProvider = configProvider;
    }

    public static EventStoreFactory create(
            a_2 contextProvider,
            a_2 eventStoreProvider,
            a_2 clockProvider,
            a_2 configProvider) {
        return new EventStoreFactory(contextProvider, eventStoreProvider, clockProvider, configProvider);
    }

    public static x_2 createStore(
            Context context, N1.d_2 eventStore, M1.f_2 clock, P1.a_2 config) {
        return (x_2)
               H1.d_2.d(
                       h_2.a(context, eventStore, clock, config));
    }

    @Override
    public x_2 get() {
        // Providers are called in argument order. clockProvider must yield an M1.f_2, the type
        // BackendFactory.get returns, or the cast throws ClassCastException.
        return createStore(
                (Context) contextProvider.get(),
                (N1.d_2) eventStoreProvider.get(),
                (M1.f_2) clockProvider.get(),
                (P1.a_2) configProvider.get());
    }
}
