package t3.utils.sqlexport.schema;

import app.veltavio.SqlFormat;

/**
 * What the target server allows for identifiers: the longest table and column names (0 for no
 * limit, as DatabaseMetaData reports it) and how it stores unquoted names. Names of a mapping are
 * fitted to these before statements are written.
 */
public class MappingSettings {

    private final SqlFormat format;
    private int maxTableNameLength;
    private int maxColumnNameLength;
    private boolean storesLowerCaseIdentifiers;
    private boolean storesUpperCaseIdentifiers;

    public MappingSettings(SqlFormat format) {
        this.format = format;
    }

    public SqlFormat getFormat() {
        return format;
    }

    public void setMaxTableNameLength(int maxTableNameLength) {
        this.maxTableNameLength = maxTableNameLength;
    }

    public void setMaxColumnNameLength(int maxColumnNameLength) {
        this.maxColumnNameLength = maxColumnNameLength;
    }

    public void setStoresLowerCaseIdentifiers(boolean storesLowerCaseIdentifiers) {
        this.storesLowerCaseIdentifiers = storesLowerCaseIdentifiers;
    }

    public void setStoresUpperCaseIdentifiers(boolean storesUpperCaseIdentifiers) {
        this.storesUpperCaseIdentifiers = storesUpperCaseIdentifiers;
    }

    public boolean isStoresLowerCaseIdentifiers() {
        return storesLowerCaseIdentifiers;
    }

    public boolean isStoresUpperCaseIdentifiers() {
        return storesUpperCaseIdentifiers;
    }

    /** The table name cut to the server's longest table name. */
    public String fitTableName(String name) {
        return cut(name, maxTableNameLength);
    }

    /** The column name cut to the server's longest column name. */
    public String fitColumnName(String name) {
        return cut(name, maxColumnNameLength);
    }

    private static String cut(String name, int max) {
        return max > 0 && name.length() > max ? name.substring(0, max) : name;
    }
}
