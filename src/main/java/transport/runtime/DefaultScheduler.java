/*
 * Schedules an event on the executor. It looks up an m_2 by context.b(), converts the event with
 * it, and inside synchronizer.b stores the result in eventStore and calls store.a(context, 1). The
 * callback gets null after those steps, an IllegalArgumentException when no entry is registered,
 * or the caught exception when any step throws.
 */
package transport.runtime;

import D1.k_2;

import F1.i_2;
import F1.p_2;
import F1.u_2;

import G1.m_2;

import M1.x_2;

import O1.b_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements e_2 {
    private static final Logger logger = Logger.getLogger(u_2.class.getName());
    private final Executor executor;
    private final G1.e_2 backends;
    private final x_2 store;
    private final N1.d_2 eventStore;
    private final b_2 synchronizer;

    public DefaultScheduler(
            Executor executor,
            G1.e_2 backends,
            x_2 store,
            N1.d_2 eventStore,
            b_2 synchronizer) {
        this.executor = executor;
        this.backends = backends;
        this.store = store;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public void a(p_2 context, i_2 event, k_2 callback) {
        executor.execute(
                () -> {
                    try {
                        m_2 backend = backends.a(context.b());
                        if (backend == null) {
                            String message =
                                    String.format("Transport backend '%s' is not registered", context.b());
                            logger.warning(message);
                            callback.a(new IllegalArgumentException(message));
                        } else {
                            i_2 backendEvent = backend.a(event);
                            // eventStore.N and store.a(context, 1) run together in one
                            // synchronizer.b call, and callback.a(null) comes only after that call
                            // returns.
                            synchronizer.b(
                                    () -> {
                                        eventStore.N(context, backendEvent);
                                        store.a(context, 1);
                                        return null;
                                    });
                            callback.a(null);
                        }
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.a(e);
                    }
                });
    }
}
