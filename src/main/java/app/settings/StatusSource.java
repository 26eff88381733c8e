/*
 * Exposes an object's status as readiness, load, visibility, playback and closed flags, plus a
 * retry count and a status code. The nested StatusUpdater receives a StatusSource in every call,
 * either alone or with extra values such as ints, longs, a boolean or a ValueType, so it can read
 * the source's current state.
 */
package app.settings;

import app.values.ValueType;

public interface StatusSource {
    boolean isReady();

    boolean isLoaded();

    int getRetryCount();

    int getStatusCode();

    public boolean isEnabled();

    public boolean isVisible();

    public boolean isPlaying();

    public boolean isClosed();


    interface StatusUpdater {
        void applyStatus(StatusSource source);

        void applyStatus(StatusSource source, int status);

        void applyStatus(StatusSource source, int x, int y);

        void applyStatus(StatusSource source, int x, int y, int z);

        void applyStatus(StatusSource source, long timeMs);

        void applyStatus(StatusSource source, long x, long y);

        void applyStatus(StatusSource source, ValueType status);

        void applyStatus(StatusSource source, boolean status);

        void applyLoaded(StatusSource source);

        void applyRetryCount(StatusSource source);

        void applyStatusCode(StatusSource source);

        void applyPlaying(StatusSource source);

        void applyPlaying(StatusSource source, int flag);
    }
}
