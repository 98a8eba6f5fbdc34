/*
 * Holds a key string with a value and a label, where equality and hash depend on the key alone.
 */
package app.store.sqlite;

import java.util.Objects;

public class RecordKey {

    private final String key;
    private final String label;
    private final String value;

    /**
     * Arguments come in key, value, label order, unlike the field order.
     */
    public RecordKey(String key, String value, String label) {
        this.key = key;
        this.value = value;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RecordKey recordKey = (RecordKey) o;
        // key must be non-null; value and label are ignored, so keys equal but with different
        // labels collapse in a HashSet.
        return key.equals(recordKey.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

}
