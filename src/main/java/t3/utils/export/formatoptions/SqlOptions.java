package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.veltavio.SqlFormat;

/**
 * The options of a SQL export: the table the INSERT statements write into (it starts out as the
 * source's table name) and the SQL flavour whose identifier quoting and literals the script uses.
 */
public class SqlOptions {

    public String tableName;
    public SqlFormat sqlFormat = SqlFormat.MYSQL;

    public Map toMap() {
        Map map = new HashMap();
        map.put("tableName", tableName);
        map.put("sqlFormat", sqlFormat.name());
        return map;
    }

    /** Reads a map written by toMap; keys it lacks keep their defaults. */
    public static SqlOptions fromMap(Map map) {
        SqlOptions options = new SqlOptions();
        if (map == null) {
            return options;
        }
        options.tableName = (String) map.get("tableName");
        if (map.get("sqlFormat") != null) {
            options.sqlFormat = SqlFormat.valueOf((String) map.get("sqlFormat"));
        }
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlOptions that = (SqlOptions) o;
        return Objects.equals(tableName, that.tableName) && sqlFormat == that.sqlFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, sqlFormat);
    }
}
