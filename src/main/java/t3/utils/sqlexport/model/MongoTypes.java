package t3.utils.sqlexport.model;

import app.utils.document.FieldType;

/**
 * Shared type constants of the field model.
 */
public final class MongoTypes {

    /** The type assumed when a saved field names none. */
    public static final MongoType DEFAULT_TYPE = new MongoType(FieldType.STRING);

    private MongoTypes() {
    }
}
