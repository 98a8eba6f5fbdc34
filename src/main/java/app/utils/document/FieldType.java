package app.utils.document;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.gui.colorpresets.Colorable;

/**
 * The kind of a field in the document tree: the BSON types, plus the tree-only kinds (DOCUMENT for
 * a result root, ARRAY_DOCUMENT for a root holding one array, MIXED/MULTIPLE for summaries, the
 * collection kinds for tree icons). The description is the text the user sees and the key saved
 * settings store; the Mongo type id is the number a {@code $type} filter takes (-1 where no BSON
 * type stands behind the kind).
 */
public enum FieldType implements Colorable {
    NUMBER("Double", 1),
    STRING("String", 2),
    OBJECT("Object", 3),
    ARRAY("Array", 4),
    BINARY("Binary", 5),
    UNDEFINED("Undefined", 6),
    OBJECT_ID("ObjectId", 7),
    BOOLEAN("Boolean", 8),
    DATE("Date", 9),
    NULL("Null", 10),
    REGEX("Regular Expression", 11),
    DBREF("DBRef", 12),
    CODE("Code", 13),
    SYMBOL("Symbol", 14),
    CODE_WITH_SCOPE("Code with Scope", 15),
    NUMBER_INT("Int32", 16),
    TIMESTAMP("Timestamp", 17),
    NUMBER_LONG("Int64", 18),
    NUMBER_DECIMAL("Decimal128", 19),
    MIN_KEY("MinKey", -1),
    MAX_KEY("MaxKey", 127),
    DOCUMENT("Document", 3),
    ARRAY_DOCUMENT("Array Document", 4),
    MIXED("Mixed", -1),
    MULTIPLE("Multiple Types", -1),
    ALL_TEXT_FIELDS("All Text Fields", -1),
    COLLECTION("Collection", -1),
    TIMESERIES_COLLECTION("Time Series Collection", -1),
    CLUSTERED_COLLECTION("Clustered Collection", -1),
    UNKNOWN("Unknown", -1);

    private final String description;
    private final int mongoTypeId;

    FieldType(String description, int mongoTypeId) {
        this.description = description;
        this.mongoTypeId = mongoTypeId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public int getMongoTypeId() {
        return mongoTypeId;
    }

    /**
     * Colour schemes store the constant's name under the "bsonFieldType" tag that
     * {@link Colorable#fromMap} reads back.
     */
    @Override
    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("type", "bsonFieldType");
        map.put("value", name());
        return map;
    }

    /**
     * Reads back a description written by {@link #getDescription()}; the constant name is accepted
     * too. Anything else gives UNKNOWN, so an old or foreign settings file still loads.
     */
    public static FieldType fromString(String text) {
        if (text == null)
            return UNKNOWN;
        for (FieldType t : values()) {
            if (t.description.equalsIgnoreCase(text) || t.name().equalsIgnoreCase(text))
                return t;
        }
        return UNKNOWN;
    }

    /**
     * The BSON kind for a $type number; the first constant with the id wins, so 3 and 4 give OBJECT
     * and ARRAY rather than the tree-only kinds. A null or unknown id gives UNKNOWN.
     */
    public static FieldType fromMongoTypeId(Integer id) {
        if (id == null)
            return UNKNOWN;
        for (FieldType t : values()) {
            if (t.mongoTypeId == id && t.mongoTypeId != -1)
                return t;
        }
        if (id == -1)
            return MIN_KEY;
        return UNKNOWN;
    }

    /**
     * The kinds a user can give a colour to: the value types a document can hold.
     */
    public static FieldType[] getSelectableTypes() {
        return new FieldType[] { NUMBER, STRING, OBJECT, ARRAY, BINARY, UNDEFINED, OBJECT_ID, BOOLEAN, DATE, NULL,
                REGEX, DBREF, CODE, SYMBOL, CODE_WITH_SCOPE, NUMBER_INT, TIMESTAMP, NUMBER_LONG, NUMBER_DECIMAL,
                MIN_KEY, MAX_KEY };
    }
}
