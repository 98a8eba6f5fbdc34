/*
 * Three modes for choosing compared fields. fromString maps each constant's name back to the
 * constant and falls back to ALL_FIELDS for null or unknown text.
 */
package app.evnorio;

/**
 * Selects which fields take part in a comparison.
 */
public enum FieldFilterMode {

    ALL_FIELDS,
    SPECIFIC_FIELDS,
    IGNORE_FIELDS;

    public static FieldFilterMode fromString(String data) {
        if (ALL_FIELDS.toString().equals(data)) {
            return ALL_FIELDS;
        }
        if (SPECIFIC_FIELDS.toString().equals(data)) {
            return SPECIFIC_FIELDS;
        }
        if (IGNORE_FIELDS.toString().equals(data)) {
            return IGNORE_FIELDS;
        }
        return ALL_FIELDS;
    }

}
