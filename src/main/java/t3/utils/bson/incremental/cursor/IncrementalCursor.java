package t3.utils.bson.incremental.cursor;

/**
 * Where an incremental migration of a collection stands: the key field it reads in ascending
 * order and the last value of that field already migrated. When enabled, the next run reads only
 * documents whose key is greater than that value.
 */
public class IncrementalCursor {

    private final String fieldName;
    private final String lastValue;
    private final boolean enabled;

    /**
     * @param lastValue the last migrated key as a JSON literal (e.g. 42 or "abc"), spliced into
     *            the resume filter as it is
     */
    public IncrementalCursor(String fieldName, String lastValue, boolean enabled) {
        this.fieldName = fieldName;
        this.lastValue = lastValue;
        this.enabled = enabled;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getLastValue() {
        return lastValue;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
