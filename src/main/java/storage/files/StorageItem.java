/*
 * Contract for items with an id, label, type and reset, plus matching and timestamps keyed by
 * M0.b_2.
 */
package storage.files;

public interface StorageItem {
    String getLabel();

    void setLabel(String label);

    boolean matches(M0.b_2 qualifier);

    String getId();

    void reset();

    long getTimestamp(M0.b_2 qualifier);

    String getType();
}
