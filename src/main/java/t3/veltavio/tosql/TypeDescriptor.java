package t3.veltavio.tosql;

import java.util.HashMap;
import java.util.Map;

/**
 * A SQL column type a user can pick for mapped fields: the kind of values (SqlType) and,
 * optionally, the type name written in CREATE TABLE instead of the flavour's default one. A type
 * the user deleted stays until its configuration is saved, marked deleted.
 */
public class TypeDescriptor {

    private SqlType type;
    private String typeName;
    private boolean deleted;

    public TypeDescriptor(SqlType type) {
        this.type = type;
    }

    public SqlType getType() {
        return type;
    }

    public void setType(SqlType type) {
        this.type = type;
    }

    /** The type name written in CREATE TABLE; null for the flavour's default one. */
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void delete() {
        deleted = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", type.name());
        if (typeName != null) {
            map.put("typeName", typeName);
        }
        map.put("deleted", deleted);
        return map;
    }

    public static TypeDescriptor fromMap(Map map) {
        TypeDescriptor descriptor = new TypeDescriptor(SqlType.valueOf((String) map.get("type")));
        descriptor.typeName = (String) map.get("typeName");
        descriptor.deleted = Boolean.TRUE.equals(map.get("deleted"));
        return descriptor;
    }
}
