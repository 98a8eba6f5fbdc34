/*
 * Creates, fills, queries and drops action tables in SQLite, each row carrying an action id, two
 * document id blobs, an ISO time text, a type id and a change blob. Table names are spliced into
 * the SQL text because JDBC cannot bind identifiers, while row values go through placeholders.
 * Single-row lookups close their statements at once, whereas the action-id queries hand an open
 * statement to an ActionCursor that the caller must close. addMissingColumns scans the whole
 * database so that the document_id_typed column read by the lookups exists on each table it picks.
 */
package app.store.sqlite;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import app.capture.NanoTimeId;
import app.changelog.update.UpdateBlobData;
import app.changelog.update.UpdateColumn;
import t3.store.api.DbBatchCursor;
import t3.store.sqlite.pool.ConnectionSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ActionTableStore {

    private final ConnectionSource database;

    public ActionTableStore(ConnectionSource database) {
        this.database = database;
    }

    /**
     * True only when sqlite_schema has a table, not a view or index, of exactly this name; no
     * matching row gives false.
     */
    public boolean tableExists(final String fullTableName) throws SQLException {
        final String sql = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?;";

        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setString(1, fullTableName);
            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                return rs.getString("name").equals(fullTableName);
            } else {
                return false;
            }
        }
    }

    /**
     * Returns every row with the given action id through a cursor; fullTableName is pasted into
     * the SQL as is, so it must name an existing action table.
     */
    public DbBatchCursor findByAction(final String fullTableName, final NanoTimeId nanoTimeId) throws SQLException {
        final String sql = "SELECT action_id, document_id, time, data_type, data, document_id_typed\nFROM $table_name\nWHERE action_id=?"
                .replace("$table_name", fullTableName);
        return openActionCursor(nanoTimeId, sql);
    }

    /**
     * limit is written into the SQL as decimal text, e.g. 50 becomes LIMIT 50; SQLite treats a
     * negative limit as no bound, so -1 returns all matching rows.
     */
    public DbBatchCursor findByActionLimited(
            final String fullTableName,
            final NanoTimeId nanoTimeId,
            final int limit) throws SQLException {
        final String sql = "SELECT action_id, document_id, time, data_type, data, document_id_typed\nFROM $table_name\nWHERE action_id=?\nLIMIT $limit"
                .replace("$table_name", fullTableName).replace("$limit", String.valueOf(limit));
        return openActionCursor(nanoTimeId, sql);
    }

    // The statement stays open; the returned cursor closes it.
    private DbBatchCursor openActionCursor(
            final NanoTimeId nanoTimeId,
            final String sql) throws SQLException {
        PreparedStatement statement = database.getConnection().prepareStatement(sql);
        statement.setLong(1, nanoTimeId.getNanoTime());
        ResultSet rs = statement.executeQuery();
        return new ActionCursor(this, rs, statement);
    }

    /**
     * Queues one INSERT per update and runs them as a single JDBC batch; the result is the length
     * of the batch result array, so three updates give 3 whatever the per-row counts say.
     */
    public int insertActions(final String fullTableName, final List<UpdateBlobData> updates) throws SQLException {
        int success = 0;

        final String sql = "INSERT INTO $table_name (action_id, document_id, time, data_type, data, document_id_typed) VALUES(?, ?, ?, ?, ?, ?)"
                .replace("$table_name", fullTableName);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            for (UpdateBlobData updateBlobData : updates) {
                // Parameter positions follow the INSERT column list, from action_id at 1 to
                // document_id_typed at 6.
                statement.setLong(1, updateBlobData.getActionKind().getNanoTime());
                statement.setBytes(2, updateBlobData.getBeforeData());
                // Stored as LocalDateTime.toString text so that LocalDateTime.parse in the readers
                // gets it back.
                statement.setString(3, updateBlobData.getCaptureTime().toString());
                statement.setInt(4, updateBlobData.getChangeType().getTypeId());
                statement.setBytes(5, updateBlobData.getPayload());
                statement.setBytes(6, updateBlobData.getAfterData());
                statement.addBatch();
            }
            int[] affectedRecords = statement.executeBatch();
            success += affectedRecords.length;
        }

        return success;
    }

    public void createTable(final String fullTableName) throws SQLException {
        // IF NOT EXISTS makes a repeat call a no-op and leaves an existing table's columns as they
        // are; there is no key or unique constraint, so several rows may share an action id.
        final String sql = "CREATE TABLE IF NOT EXISTS $table_name (\naction_id INTEGER,\ndocument_id BLOB,\ntime TEXT,\ndata_type INTEGER,\ndata BLOB,\ndocument_id_typed BLOB\n)\n"
                .replace("$table_name", fullTableName);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    public void dropTable(String fullTableName) throws SQLException {
        final String sql = "DROP TABLE IF EXISTS $table_name".replace("$table_name", fullTableName);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    public void deleteByAction(final String fullTableName, final NanoTimeId nanoTimeId) throws SQLException {
        // Removes every row of that action, across all documents; no match is not an error.
        final String sql = "DELETE FROM $table_name WHERE action_id=?".replace("$table_name", fullTableName);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, nanoTimeId.getNanoTime());
            statement.executeUpdate();
        }
    }

    public Optional<UpdateBlobData> findByActionAndDocument(final String fullTableName,
                                                            final byte[] forDocument,
                                                            final NanoTimeId nanoTimeId) throws SQLException {
        // Matches document_id as exact bytes and returns only the first matching row.
        final String sql = "SELECT action_id, document_id, time, data, document_id_typed\nFROM $table_name\nWHERE action_id=? AND document_id=?"
                .replace("$table_name", fullTableName);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, nanoTimeId.getNanoTime());
            statement.setBytes(2, forDocument);
            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                long foundActionId = rs.getLong(UpdateColumn.actionId.columnName());
                byte[] forDocumentId = rs.getBytes(UpdateColumn.documentId.columnName());
                String foundTime = rs.getString(UpdateColumn.time.columnName());
                byte[] change = rs.getBytes(UpdateColumn.change.columnName());
                byte[] forDocumentTyped = rs.getBytes(UpdateColumn.documentIdTyped.columnName());

                NanoTimeId actionNT = NanoTimeId.of(foundActionId);
                UpdateBlobData found = new UpdateBlobData(
                        forDocumentId,
                        forDocumentTyped,
                        actionNT,
                        LocalDateTime.parse(foundTime),
                        change);
                return Optional.of(found);
            }
            return Optional.empty();
        }
    }

    // Adds the document_id_typed column to every action table that lacks it.
    @SuppressFBWarnings(
            value = "SQL_INJECTION_JDBC",
            justification = "Table names cannot be passed as parameters into a PreparedStatement, but also not be injected here.")
    public void addMissingColumns() throws SQLException {
        // Lists every table in the database, including those of other stores, before the filter
        // below narrows it.
        final String action_tables_sql = "SELECT name FROM sqlite_schema WHERE type='table';";
        final Connection connection = database.getConnection();
        List<String> table_names = new ArrayList<>();
        try (final PreparedStatement preparedStatement = connection.prepareStatement(action_tables_sql)) {
            final ResultSet table_result = preparedStatement.executeQuery();
            while (table_result.next()) {
                String table_name = table_result.getString(1);
                // Substring tests, so any name containing _summary, such as SummaryTableStore's
                // suffixed tables, or containing collection_name_mapping anywhere is skipped.
                if (table_name != null && !table_name.isBlank() && !table_name.contains("_summary") && !table_name
                        .contains("collection_name_mapping")) {
                    table_names.add(table_name);
                }
            }
        }
        // Names are collected first and their statement closed, so the ALTER statements below
        // never run while the schema listing is still open.
        for (String table_name : table_names) {
            boolean columnExists = false;
            String checkSql = "SELECT COUNT(*) AS CNT FROM pragma_table_info(?) WHERE name='document_id_typed'";
            try (final PreparedStatement pstmt = connection.prepareStatement(checkSql)) {
                pstmt.setString(1, table_name);
                final ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    if (rs.getInt(1) > 0) {
                        columnExists = true;
                    }
                }
            }
            if (!columnExists) {
                // Existing rows get NULL in the new column, which the readers pass on as a null
                // byte array.
                String addColumnSql = "ALTER TABLE $table_name ADD COLUMN document_id_typed BLOB;"
                        .replace("$table_name", table_name);
                try (PreparedStatement pstmt = connection.prepareStatement(addColumnSql)) {
                    pstmt.execute();
                }
            }
        }
    }

}
