package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * A field stored in a table of its own (an array: one row per element) whose rows point to the
 * parent's row through a foreign key. The key's constraint name may be chosen; empty or null
 * means the generated one.
 */
public class RelationMapping extends MongoMapping {

    public RelationMapping(String fieldPath, SqlObjectName table) {
        super(fieldPath, table);
    }

    public String getForeignKeyName() {
        String name = getTable().getForeignKeyName();
        return name != null ? name : "";
    }

    public void setForeignKeyName(String foreignKeyName) {
        getTable().setForeignKeyName(foreignKeyName == null || foreignKeyName.isEmpty() ? null : foreignKeyName);
    }
}
