/*
 * An unchecked exception that gathers an error message per field name from four groups of bad
 * names, and exposes them as a read-only view. The keys keep the order in which they were first
 * inserted. A name that appears in several groups ends with the message of the last group
 * processed.
 */
package app.utils.document;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class InvalidFieldNameException extends RuntimeException {
    protected final Map<String, String> errors = new LinkedHashMap<>();

    public InvalidFieldNameException(final Collection<String> bdDollars, final Collection<String> bdDots, final Collection<String> invalidArrayIndices, final Collection<String> bdFieldNameCollision) {
        super("invalid field names for MongoDB");

        // Order: collisions, '$', '.', then array indices. For example, "a.$" found among both
        // dollars and dots ends with the '.' message.
        bdFieldNameCollision.stream().forEach(fieldName -> errors.put(fieldName, "field name collision : " + fieldName));
        bdDollars.stream().forEach(fieldName -> errors.put(fieldName, "field names cannot contain '$' : " + fieldName));
        bdDots.stream().forEach(fieldName -> errors.put(fieldName, "field names cannot contain '.' : " + fieldName));
        invalidArrayIndices.stream().forEach(fieldName -> errors.put(fieldName, "invalid array index in dot notation : " + fieldName));
    }

    public Map<String, String> getErrors() {
        return Collections.unmodifiableMap(this.errors);
    }

    @Override
    public String toString() {
        //@formatter:off
        return String.format(
            "%s\n\n" +
            "%s",
            this.getMessage(),
            this.errors.toString());
        //@formatter:on
    }
}
