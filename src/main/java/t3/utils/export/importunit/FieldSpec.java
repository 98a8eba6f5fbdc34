/*
 * Immutable mapping from one SQL column to a MongoDB field name and field type. It implements
 * FieldMapping, so SqlImportUnit copies any mapping it receives into a FieldSpec of its own. toMap
 * and fromMap use format version 1 with string-keyed entries.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.mapping.FieldMapping;
import app.utils.document.FieldType;

class FieldSpec implements FieldMapping {

    private final static int VERSION = 1;

    private final String sqlColumnName;
    private final FieldType mongoType;
    private final String mongoFieldName;

    public FieldSpec(String sqlColumnName, FieldType mongoType, String mongoFieldName) {
        this.sqlColumnName = sqlColumnName;
        this.mongoType = mongoType;
        this.mongoFieldName = mongoFieldName;
    }

    public FieldSpec(FieldMapping sqlMapping) {
        // Copies the three values out of any FieldMapping, so the new spec no longer depends on
        // the original object.
        this(sqlMapping.getSqlColumnName(), sqlMapping.getMongoType(), sqlMapping.getMongoFieldName());
    }

    @Override
    public String getSqlColumnName() {
        return sqlColumnName;
    }

    @Override
    public FieldType getMongoType() {
        return mongoType;
    }

    @Override
    public String getMongoFieldName() {
        return mongoFieldName;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("sqlColumnName", sqlColumnName);
        // The type is stored by enum name under "mongoPreferredType", which fromMap reads back
        // with FieldType.valueOf.
        map.put("mongoPreferredType", mongoType.name());
        map.put("mongoFieldName", mongoFieldName);
        return map;
    }

    public static FieldSpec fromMap(Map map) {
        FieldType type = FieldType.valueOf((String) map.get("mongoPreferredType"));
        // A stored TIMESTAMP type is read back as DATE, so saving and reloading a TIMESTAMP spec
        // gives a DATE spec.
        if (type.equals(FieldType.TIMESTAMP)) {
            type = FieldType.DATE;
        }
        // The version is read as an Integer and unboxed; a missing version fails here, and any
        // value other than 1 throws UnsupportedOperationException. The type lookup above runs
        // first, so an unknown type name fails before the version is checked.
        if ((Integer) map.get("version") == VERSION) {
            return new FieldSpec((String) map.get("sqlColumnName"), type, (String) map.get("mongoFieldName"));
        }
        throw new UnsupportedOperationException();
    }
}
