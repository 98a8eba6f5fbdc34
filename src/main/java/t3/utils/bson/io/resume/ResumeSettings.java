package t3.utils.bson.io.resume;

/**
 * What an export saved to resume from: the field its documents were sorted on and the last value
 * of that field written. A resumable export reads only documents whose field is greater.
 */
public class ResumeSettings {

    private final String fieldName;
    private final String lastValue;
    private final boolean resumable;

    /**
     * @param lastValue the last written value as a JSON literal (e.g. 42 or "abc"), spliced into
     *            the resume filter as it is
     */
    public ResumeSettings(String fieldName, String lastValue, boolean resumable) {
        this.fieldName = fieldName;
        this.lastValue = lastValue;
        this.resumable = resumable;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getLastValue() {
        return lastValue;
    }

    public boolean isResumable() {
        return resumable;
    }
}
