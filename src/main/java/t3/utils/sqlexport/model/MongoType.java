package t3.utils.sqlexport.model;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.FieldType;

/**
 * One BSON type a document field was seen with. Two types are equal when they name the same
 * {@link FieldType}.
 */
public class MongoType {

    private final FieldType fieldType;

    public MongoType(FieldType fieldType) {
        this.fieldType = Objects.requireNonNull(fieldType);
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    /** The type of a value as the Java driver decodes it; values of no listed kind are UNKNOWN. */
    public static MongoType of(Object value) {
        FieldType type;
        if (value == null) type = FieldType.NULL;
        else if (value instanceof String) type = FieldType.STRING;
        else if (value instanceof Integer) type = FieldType.NUMBER_INT;
        else if (value instanceof Long) type = FieldType.NUMBER_LONG;
        else if (value instanceof Double) type = FieldType.NUMBER;
        else if (value instanceof Decimal128) type = FieldType.NUMBER_DECIMAL;
        else if (value instanceof Boolean) type = FieldType.BOOLEAN;
        else if (value instanceof Date) type = FieldType.DATE;
        else if (value instanceof ObjectId) type = FieldType.OBJECT_ID;
        else if (value instanceof Binary) type = FieldType.BINARY;
        else if (value instanceof Map) type = FieldType.OBJECT;
        else if (value instanceof List) type = FieldType.ARRAY;
        else type = FieldType.UNKNOWN;
        return new MongoType(type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MongoType && ((MongoType) o).fieldType == fieldType;
    }

    @Override
    public int hashCode() {
        return fieldType.hashCode();
    }

    @Override
    public String toString() {
        return fieldType.toString();
    }
}
