package t3.veltavio.tosql;

import java.sql.Types;

import app.veltavio.SqlFormat;

/**
 * The SQL column types a migration works with: the type a join key is bound as, and the type a
 * column gets when a table is created for MongoDB fields. Each names its java.sql.Types code and
 * the type name each server flavour writes in CREATE TABLE.
 */
public enum SqlType {
    TEXT(Types.VARCHAR),
    BOOL(Types.BOOLEAN),
    BYTES(Types.VARBINARY),
    TIMESTAMP(Types.TIMESTAMP),
    DOUBLE(Types.DOUBLE),
    DECIMAL(Types.DECIMAL),
    INT32(Types.INTEGER),
    INT64(Types.BIGINT),
    JSON(Types.VARCHAR);

    private final int jdbcType;

    SqlType(int jdbcType) {
        this.jdbcType = jdbcType;
    }

    /** The java.sql.Types code a value of this type is bound with. */
    public int getJdbcType() {
        return jdbcType;
    }

    /**
     * The type of a key column (primary or foreign key). Servers that cannot index unbounded text
     * (all but PostgreSQL) get a bounded string type for TEXT keys.
     */
    public String getKeyTypeName(SqlFormat format) {
        if (this != TEXT || format.isPostgres()) {
            return getTypeName(format);
        }
        if (format.isMSSQL()) {
            return "NVARCHAR(450)";
        }
        return format.isOracle() ? "VARCHAR2(1000)" : "VARCHAR(255)";
    }

    /** The column type as CREATE TABLE writes it for the flavour. */
    public String getTypeName(SqlFormat format) {
        switch (this) {
            case TEXT:
                if (format.isMySQL()) {
                    return "LONGTEXT";
                }
                if (format.isMSSQL()) {
                    return "NVARCHAR(MAX)";
                }
                if (format.isOracle() || format.isDB2()) {
                    return "CLOB";
                }
                return "TEXT";
            case BOOL:
                if (format.isMSSQL() || format.isSybase()) {
                    return "BIT";
                }
                if (format.isOracle()) {
                    return "NUMBER(1)";
                }
                return "BOOLEAN";
            case BYTES:
                if (format.isPostgres()) {
                    return "BYTEA";
                }
                if (format.isMSSQL()) {
                    return "VARBINARY(MAX)";
                }
                return format.isMySQL() ? "LONGBLOB" : "BLOB";
            case TIMESTAMP:
                if (format.isMSSQL()) {
                    return "DATETIME2";
                }
                return format.isMySQL() ? "DATETIME(3)" : "TIMESTAMP";
            case DOUBLE:
                if (format.isMSSQL()) {
                    return "FLOAT";
                }
                return format.isPostgres() ? "DOUBLE PRECISION" : "DOUBLE";
            case DECIMAL:
                return "DECIMAL(34, 10)";
            case INT32:
                return "INTEGER";
            case INT64:
                return format.isOracle() ? "NUMBER(19)" : "BIGINT";
            case JSON:
                if (format.isPostgres()) {
                    return "JSONB";
                }
                if (format.isMySQL()) {
                    return "JSON";
                }
                return TEXT.getTypeName(format);
            default:
                throw new IllegalStateException("No type name for " + this);
        }
    }
}
