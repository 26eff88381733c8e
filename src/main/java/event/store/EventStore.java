/*
 * Contract for a closeable store of events keyed by TransportContext: it persists events, loads
 * them in batches or all at once, marks them sent or failed, and keeps a next call time for each
 * context.
 */
package event.store;

import transport.TransportContext;

import java.io.Closeable;

public interface EventStore extends Closeable {
    int getEventCount();

    long getNextCallTime(TransportContext transportContext);

    boolean hasPendingEvents(TransportContext transportContext);

    PersistedEvent persist(TransportContext transportContext, transport.Event event);

    void recordFailure(Iterable<PersistedEvent> iterable);

    void recordNextCallTime(TransportContext transportContext, long time);

    void markSent(Iterable<PersistedEvent> iterable);

    Iterable<PersistedEvent> loadAll();

    Iterable<PersistedEvent> loadBatch(TransportContext transportContext);
}
