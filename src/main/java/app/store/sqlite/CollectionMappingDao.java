/*
 * Keeps a single mapping table that links each collection name to a generated table id and a
 * matching summary id. addCollection generates the ids, findByName and findAll read rows back as
 * keys, and rename and delete change only the name column. createTable has to run first
 * (mappingTableExists checks for it); otherwise the other calls fail on the missing table. Nothing
 * here enforces unique names, so adding the same name twice stores two rows.
 */
package app.store.sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;

import app.changelog.CollectionKey;
import app.changelog.CollectionTableColumn;
import t3.store.sqlite.pool.ConnectionSource;

public class CollectionMappingDao {

    /**
     * Fixed table name, substituted into every statement's $table_name placeholder.
     */
    public static final String MAPPING_TABLE = "collection_name_mapping";
    private final ConnectionSource database;

    public CollectionMappingDao(ConnectionSource database) {
        this.database = database;
    }

    /**
     * Returns the first row for the name as a CollectionKey, or empty when none exists; if the
     * name was stored twice, SQLite decides which row comes first.
     */
    public Optional findByName(String collectionName) throws SQLException {
        String sql = "SELECT collection_id, collection_summary_id FROM $table_name WHERE collection_name=?"
                .replace("$table_name", MAPPING_TABLE);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, collectionName);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                String collectionId = resultSet.getString(CollectionTableColumn.collectionId.columnName());
                String collectionSummaryId = resultSet.getString(CollectionTableColumn.collectionSummaryId.columnName());
                return Optional.of(new CollectionKey(
                        collectionName,
                        collectionId,
                        collectionSummaryId
                ));
            }
            return Optional.empty();
        }
    }

    public void createTable() throws SQLException {
        String sql = "CREATE TABLE IF NOT EXISTS $table_name (collection_name TEXT, collection_id TEXT, collection_summary_id TEXT)"
                .replace("$table_name", MAPPING_TABLE);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * Each call inserts a new row, even for a name already present.
     */
    public void addCollection(String collectionName) throws SQLException {

        String sql = "INSERT INTO $table_name (collection_name, collection_id, collection_summary_id) VALUES(?, ?, ?)"
                .replace("$table_name", MAPPING_TABLE);

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            // Sixteen random letters, with digits excluded; for an id X the summary id becomes
            // X_summary. Clashes with existing ids are not checked.
            String tableName = RandomStringUtils.random(16, true, false);
            statement.setString(1, collectionName);
            statement.setString(2, tableName);
            statement.setString(3, tableName + "_summary");
            statement.execute();
        }
    }

    /**
     * Returns the number of renamed rows: 0 when oldName is absent, more than 1 if the name was
     * stored twice. The generated ids stay the same.
     */
    public int renameCollection(String oldName, String newName) throws SQLException {
        String sql = "UPDATE $table_name SET collection_name=? WHERE collection_name=?"
                .replace("$table_name", MAPPING_TABLE);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, newName);
            statement.setString(2, oldName);
            return statement.executeUpdate();
        }
    }

    /**
     * Reports true only when the schema catalogue returns a table row whose name equals the
     * mapping table's name exactly.
     */
    public boolean mappingTableExists() throws SQLException {
        String sql = "SELECT name FROM sqlite_schema WHERE type='table' AND name='$table_name';"
                .replace("$table_name", MAPPING_TABLE);
        try (Statement statement = database.getConnection().createStatement()) {
            ResultSet resultSet = statement.executeQuery(sql);
            if (resultSet.next()) {
                String name = resultSet.getString("name");
                return name.equals(MAPPING_TABLE);
            }
            return false;
        }
    }

    /**
     * Reads every mapping row into a HashSet of RecordKey, so identical rows collapse only as far
     * as RecordKey's equals decides.
     */
    public HashSet findAll() throws SQLException {

        String sql = "SELECT collection_name, collection_id, collection_summary_id FROM " + MAPPING_TABLE + ";";
        Connection connection = database.getConnection();
        HashSet collections = new HashSet();
        try (Statement statement = connection.createStatement()) {
            ResultSet resultSet = statement.executeQuery(sql);
            while (resultSet.next()) {
                String collectionName = resultSet.getString(CollectionTableColumn.collectionName.columnName());
                String collectionId = resultSet.getString(CollectionTableColumn.collectionId.columnName());
                String summaryId = resultSet.getString(CollectionTableColumn.collectionSummaryId.columnName());
                collections.add(new RecordKey(collectionName, collectionId, summaryId));
            }
        }
        return collections;
    }

    /**
     * The affected row count is discarded, so deleting an absent name succeeds without any sign;
     * tables named by the stored ids are left in place.
     */
    public void deleteByName(String collectionName) throws SQLException {

        String sql = "DELETE FROM $table_name WHERE collection_name=?"
                .replace("$table_name", MAPPING_TABLE);

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, collectionName);
            statement.executeUpdate();
        }

    }
}
