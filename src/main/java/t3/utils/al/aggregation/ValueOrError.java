/*
 * Holds either a mapped lookup value or the load error that replaced it; for an error, toValue
 * gives null.
 */
package t3.utils.al.aggregation;

import t3.utils.export.tabletree.EmptyDocumentException;
import t3.utils.export.tabletree.OmitDocumentException;
import t3.utils.export.tabletree.SqlLoadException;

class ValueOrError implements ResultValue {
    private final Object value;
    private final SqlLoadException error;

    public ValueOrError(Object value, SqlLoadException error) {
        this.value = value;
        this.error = error;
    }

    static ValueOrError ofValue(Object value) {
        return new ValueOrError(value, null);
    }

    static ValueOrError ofError(SqlLoadException error) {
        return new ValueOrError(null, error);
    }

    public Object getValue() { return value; }

    @Override
    public Object toValue() { return value; }

    @Override
    public boolean hasFieldError() {
        // An omit failure counts as a field error and an empty-document failure as a row error;
        // any other error kind, or no error, sets neither flag.
        return error instanceof OmitDocumentException;
    }

    @Override
    public boolean hasRowError() {
        return error instanceof EmptyDocumentException;
    }
}
