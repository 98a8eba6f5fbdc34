package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * How one part of the documents is stored: the field (a dotted path; "" for the document itself)
 * and the table its values go to.
 */
public class MongoMapping {

    private final String fieldPath;
    private final SqlObjectName table;

    public MongoMapping(String fieldPath, SqlObjectName table) {
        this.fieldPath = fieldPath;
        this.table = table;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public SqlObjectName getTable() {
        return table;
    }
}
