package dbtool.utils.export;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.veltavio.tosql.SqlType;

/**
 * The SQL column a document field of a SQL export is written to: the column name (the field's
 * name at first) and its SQL type (the one that holds the field's type at first).
 */
public class SqlColumnMapping {

    public String name;
    public SqlType type;

    private SqlColumnMapping() {
    }

    public SqlColumnMapping(DocumentField2 field) {
        this.name = field.getName();
        this.type = sqlTypeOf(field.getType());
    }

    /**
     * The types seen for the field with how often, most frequent first: a sampled field counts
     * its own type once.
     */
    public static List<Map.Entry<String, Number>> getWeightedTypes(DocumentField2 field) {
        List<Map.Entry<String, Number>> weighted = new ArrayList<>();
        if (field.getType() != null) {
            weighted.add(new AbstractMap.SimpleImmutableEntry<>(field.getType().getDescription(), 1));
        }
        return weighted;
    }

    /** The SQL type a value of the MongoDB type is written as. */
    static SqlType sqlTypeOf(FieldType fieldType) {
        if (fieldType == null) {
            return SqlType.TEXT;
        }
        switch (fieldType) {
            case BOOLEAN:
                return SqlType.BOOL;
            case NUMBER_INT:
                return SqlType.INT32;
            case NUMBER_LONG:
                return SqlType.INT64;
            case NUMBER:
                return SqlType.DOUBLE;
            case NUMBER_DECIMAL:
                return SqlType.DECIMAL;
            case DATE:
            case TIMESTAMP:
                return SqlType.TIMESTAMP;
            case BINARY:
                return SqlType.BYTES;
            case OBJECT:
            case DOCUMENT:
            case ARRAY:
            case ARRAY_DOCUMENT:
                return SqlType.JSON;
            default:
                return SqlType.TEXT;
        }
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("name", name);
        map.put("type", type == null ? null : type.name());
        return map;
    }

    public static SqlColumnMapping fromMap(Map map) {
        SqlColumnMapping mapping = new SqlColumnMapping();
        mapping.name = (String) map.get("name");
        mapping.type = map.get("type") == null ? null : SqlType.valueOf((String) map.get("type"));
        return mapping;
    }
}
