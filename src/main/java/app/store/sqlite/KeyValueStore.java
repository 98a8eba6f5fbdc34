/*
 * Keeps byte-array key and value pairs in the single table ektn and lists the non-internal tables
 * of the database. getEntry, insertEntry and clearTable all act on ektn, which createTable must
 * have made first.
 */
package app.store.sqlite;

import app.changelog.BytePair;
import t3.store.sqlite.pool.ConnectionSource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class KeyValueStore {
    public static final String TABLE_NAME = "ektn";

    private final ConnectionSource database;

    public KeyValueStore(ConnectionSource database) {
        this.database = database;
    }

    public Optional<BytePair> getEntry() throws SQLException {
        // Returns the first row only, with no ORDER BY, so which row comes back is up to SQLite
        // when the table holds several.
        final String sql = "SELECT k, v from $table_name".replace("$table_name", TABLE_NAME);
        try (Statement statement = database.getConnection().createStatement()) {
            ResultSet rs = statement.executeQuery(sql);
            if (rs.next()) {
                byte[] key = rs.getBytes(1);
                byte[] value = rs.getBytes(2);
                return Optional.of(new BytePair(key, value));
            } else {
                return Optional.empty();
            }
        }
    }

    public int insertEntry(BytePair entry) throws SQLException {
        // Adds a row without removing earlier ones; the return value is the row count, 1 on
        // success.
        final String sql = "INSERT INTO $table_name (k, v) VALUES(?,?)".replace("$table_name", TABLE_NAME);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setBytes(1, entry.getBeforeBytes());
            statement.setBytes(2, entry.getAfterBytes());
            return statement.executeUpdate();
        }
    }

    public void createTable() throws SQLException {
        final String sql = "CREATE TABLE IF NOT EXISTS $table_name (k BLOB, v BLOB)".replace("$table_name", TABLE_NAME);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    public void clearTable() throws SQLException {
        // Removes all rows but keeps the table, so insertEntry works afterwards without
        // createTable.
        final String sql = "DELETE FROM $table_name".replace("$table_name", TABLE_NAME);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    public List<String> listTableNames() throws SQLException {
        // In LIKE the underscore matches any one character and ASCII case is ignored, so
        // sqlite_sequence and also a name like SQLiteX are left out; ektn and every action or
        // summary table are listed.
        final String sql = "SELECT name FROM sqlite_schema WHERE type ='table' AND name NOT LIKE 'sqlite_%'";
        List<String> tableNames = new ArrayList<>();
        try (Statement statement = database.getConnection().createStatement()) {
            ResultSet rs = statement.executeQuery(sql);
            while (rs.next()) {
                String tableName = rs.getString("name");
                tableNames.add(tableName);
            }
        }
        return tableNames;
    }

}
