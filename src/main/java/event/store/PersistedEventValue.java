/*
 * Immutable value holding an event id, its TransportContext and the event, with equality, hashing
 * and toString built from all three fields.
 */
package event.store;

import transport.TransportContext;

final class PersistedEventValue extends PersistedEvent {
    private final long eventId;
    private final TransportContext transportContext;
    private final transport.Event event;

    /**
     * A null transportContext or event throws NullPointerException at construction, so the
     * getters, equals and hashCode never see null fields.
     */
    PersistedEventValue(long id, TransportContext transportContext, transport.Event event) {
        this.eventId = id;
        if (transportContext == null) {
            throw new NullPointerException("Null transportContext");
        }
        this.transportContext = transportContext;
        if (event == null) {
            throw new NullPointerException("Null event");
        }
        this.event = event;
    }

    @Override
    public transport.Event getEvent() {
        return this.event;
    }

    @Override
    public long getEventId() {
        return this.eventId;
    }

    @Override
    public TransportContext getTransportContext() {
        return this.transportContext;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any PersistedEvent is accepted and compared through its getters, so an equal instance of
        // another subclass also matches.
        if (obj instanceof PersistedEvent) {
            PersistedEvent persistedEvent = (PersistedEvent) obj;
            if (this.eventId == persistedEvent.getEventId() && this.transportContext.equals(persistedEvent.getTransportContext()) && this.event.equals(persistedEvent.getEvent())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        long id = this.eventId;
        // The long id is first folded to an int by XORing its high and low 32 bits, so id 1 gives
        // 1; each field is then mixed in by XOR and multiplication by 1000003.
        return ((((((int) (id ^ (id >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003) ^ this.event.hashCode();
    }

    @Override
    public String toString() {
        return "PersistedEvent{id=" + this.eventId + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
