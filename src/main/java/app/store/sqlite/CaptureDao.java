/*
 * Reads and writes per-collection action tables in SQLite using connections from a
 * ConnectionSource, and checks for, creates and drops those tables. Each table name is spliced
 * into the SQL text by replacing a $table_name placeholder, while row values go through statement
 * parameters. The finders turn rows into DeletionPayload objects by reading action_id,
 * document_id, time and data by column name. The time column is stored as ISO text and read back
 * with LocalDateTime.parse. createActionTable has to run before the query and insert methods,
 * which otherwise fail with an SQLException on the missing table.
 */
package app.store.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.capture.NanoTimeId;
import t3.store.api.DbSimpleCursor;
import app.changelog.deletion.DeletionColumn;
import app.changelog.deletion.DeletionPayload;
import t3.store.sqlite.pool.ConnectionSource;

public class CaptureDao {

    /**
     * Supplies the connection each method uses; the methods close statements at most, never the
     * connection.
     */
    private final ConnectionSource database;

    public CaptureDao(ConnectionSource database) {
        this.database = database;
    }

    public boolean tableExists(String table) throws SQLException {
        // Looks up a table row of this name in SQLite's schema catalogue; the name is placed
        // between quotes in the text rather than bound as a parameter.
        String sql = "SELECT name FROM sqlite_schema WHERE type='table' AND name='$table_name';"
                .replace("$table_name", table);

        try (Statement statement = database.getConnection().createStatement()) {
            ResultSet resultSet = statement.executeQuery(sql);
            // Reports true only when a row comes back and its name equals the argument exactly; no
            // row gives false.
            if (resultSet.next()) {
                String name = resultSet.getString("name");
                return name.equals(table);
            }
            return false;
        }
    }

    /**
     * Unlike the other methods, this leaves the statement open and passes it, the unread result
     * set and this DAO to a KeyValueCursor.
     */
    public DbSimpleCursor openActionCursor(String collectionName, NanoTimeId actionId) throws SQLException {
        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=?"
                .replace("$table_name", collectionName);

        PreparedStatement statement = database.getConnection().prepareStatement(sql);
        // Action ids are stored in the INTEGER action_id column as the long from getNanoTime, and
        // every lookup binds the same value.
        statement.setLong(1, actionId.getNanoTime());
        ResultSet resultSet = statement.executeQuery();
        return new KeyValueCursor(this, resultSet, statement);
    }

    /**
     * Matches the document id as a BLOB together with the action id; only the first matching row
     * becomes a payload, and Optional.empty() means no match.
     */
    public Optional findByDocument(String collectionName, byte[] docId, NanoTimeId actionId)
            throws SQLException {

        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE document_id=? AND action_id=?"
                .replace("$table_name", collectionName);

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setBytes(1, docId);
            statement.setLong(2, actionId.getNanoTime());
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                // Columns are read by the names DeletionColumn supplies, so those names must match
                // the columns selected above.
                long actionNanoTime = resultSet.getLong(DeletionColumn.actionId.columnName());
                byte[] documentId = resultSet.getBytes(DeletionColumn.documentId.columnName());
                String captureTime = resultSet.getString(DeletionColumn.time.columnName());
                byte[] data = resultSet.getBytes(DeletionColumn.data.columnName());
                NanoTimeId key = NanoTimeId.of(actionNanoTime);
                // The text written by LocalDateTime.toString in insertActions parses back here;
                // any other format makes parse throw DateTimeParseException.
                LocalDateTime time = LocalDateTime.parse(captureTime);
                DeletionPayload payload = new DeletionPayload(key, documentId, time, data);
                return Optional.of(payload);
            }
            return Optional.empty();
        }
    }

    /**
     * Returns up to limit rows for one action in the order SQLite yields them; limit is written
     * into the SQL as a number, so 0 gives an empty list.
     */
    public List findActions(String collectionName, NanoTimeId actionId, int limit)
            throws SQLException {

        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=? LIMIT $limit"
                .replace("$table_name", collectionName)
                .replace("$limit", String.valueOf(limit));

        List results = new ArrayList();

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, actionId.getNanoTime());
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                long actionNanoTime = resultSet.getLong(DeletionColumn.actionId.columnName());
                byte[] documentId = resultSet.getBytes(DeletionColumn.documentId.columnName());
                String captureTime = resultSet.getString(DeletionColumn.time.columnName());
                byte[] data = resultSet.getBytes(DeletionColumn.data.columnName());
                NanoTimeId key = NanoTimeId.of(actionNanoTime);
                LocalDateTime time = LocalDateTime.parse(captureTime);
                DeletionPayload payload = new DeletionPayload(key, documentId, time, data);
                results.add(payload);
            }
        }

        return results;
    }

    /**
     * Deletes every row of the action and returns how many went, 0 when none matched.
     */
    public int deleteAction(String collectionName, NanoTimeId actionId) throws SQLException {

        String sql = "DELETE FROM $table_name WHERE action_id=?"
                .replace("$table_name", collectionName);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, actionId.getNanoTime());
            return statement.executeUpdate();
        }
    }

    /**
     * Queues one insert per payload and runs them as a single batch; the returned array has one
     * update count per payload, in list order.
     */
    public int[] insertActions(String collectionName, List payloads) throws SQLException {

        String sql = "INSERT INTO $table_name (action_id, document_id, time, data_type, data) VALUES(?, ?, ?, ?, ?)"
                .replace("$table_name", collectionName);

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {

            // Elements are cast to DeletionPayload here, so any other element type throws
            // ClassCastException before the batch runs.
            for (DeletionPayload payload : (List<DeletionPayload>) payloads) {
                // getActionKind supplies the NanoTimeId whose long fills action_id, and the change
                // type's numeric id fills data_type.
                statement.setLong(1, payload.getActionKind().getNanoTime());
                statement.setBytes(2, payload.getDocumentId());
                // Stored as LocalDateTime.toString text so the finders can parse it back.
                statement.setString(3, payload.getCaptureTime().toString());
                statement.setInt(4, payload.getChangeType().getTypeId());
                statement.setBytes(5, payload.getData());
                statement.addBatch();
            }

            return statement.executeBatch();
        }

    }

    /**
     * IF NOT EXISTS makes repeat calls harmless; data_type and document_id_typed are created here
     * but never selected by the finders.
     */
    public void createActionTable(String collectionName) throws SQLException {
        String sql = ("CREATE TABLE IF NOT EXISTS $table_name (\n"
                + "action_id INTEGER,\n"
                + "document_id BLOB,\n"
                + "time TEXT,\n"
                + "data_type INTEGER,\n"
                + "data BLOB,\n"
                + "document_id_typed BLOB\n"
                + ")\n")
                .replace("$table_name", collectionName);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * IF EXISTS keeps a missing table from raising an error.
     */
    public void dropTable(String collectionName) throws SQLException {
        String sql = "DROP TABLE IF EXISTS $table_name";
        sql = sql.replace("$table_name", collectionName);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.executeUpdate(sql);
        }
    }
}
