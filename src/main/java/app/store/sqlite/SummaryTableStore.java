/*
 * Keeps one summary row per action in summary tables: the action id, ISO time text, entry count,
 * total length, operation type id and status text. insertIfAbsent adds a row only when its action
 * id is missing, updateSummary then rewrites the counters and status, and listSummaries reads all
 * rows back as CaptureRecord objects. Table names are spliced into the SQL text; values are bound.
 */
package app.store.sqlite;

import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.changelog.ActionTableColumn;
import app.changelog.CaptureRecord;
import t3.store.sqlite.pool.ConnectionSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class SummaryTableStore {
    /**
     * ActionTableStore.addMissingColumns skips any table whose name contains this text.
     */
    public static final String SUMMARY_SUFFIX = "_summary";
    private final ConnectionSource database;

    public SummaryTableStore(ConnectionSource database) {
        this.database = database;
    }

    /**
     * Same exact-name check against sqlite_schema as in ActionTableStore.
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


    public List<CaptureRecord> listSummaries(final String fullTableName) throws SQLException {
        // Reads every row in SQLite's scan order; an empty table gives an empty list.
        final String sql = "SELECT action_id, time, count, total_length, operation_type, operation_status FROM $table_name"
                .replace("$table_name", fullTableName);
        List<CaptureRecord> summaries = new ArrayList<>();

        try (Statement statement = database.getConnection().createStatement()) {
            ResultSet rs = statement.executeQuery(sql);
            while (rs.next()) {
                long action_id = rs.getLong(ActionTableColumn.actionId.columnName());
                String time = rs.getString(ActionTableColumn.time.columnName());
                int count = rs.getInt(ActionTableColumn.count.columnName());
                long total_length = rs.getLong(ActionTableColumn.totalLength.columnName());
                // operation_type is declared TEXT, so SQLite stores the bound integer as text,
                // e.g. 2 as '2', and getInt converts it back to 2.
                int operation_type = rs.getInt(ActionTableColumn.operationType.columnName());
                String operation_status = rs.getString(ActionTableColumn.operationStatus.columnName());

                // ActionType.from receives the same id that insertIfAbsent writes from
                // getChangeLocator().getActionTypeId().
                summaries.add(
                        new CaptureRecord(NanoTimeId.of(action_id),
                                LocalDateTime.parse(time),
                                count,
                                total_length,
                                ActionType.from(operation_type),
                                operation_status));
            }
        }
        return summaries;
    }

    /**
     * Checks with COUNT(*) and inserts in a second statement; returns 0 when a row with that
     * action id exists, else the insert's row count of 1.
     */
    public int insertIfAbsent(String fullTableName, CaptureRecord actionSummary) throws SQLException {
        int inserted = 0;
        boolean exists = false;
        final String select_sql = "SELECT COUNT(*) FROM $table_name WHERE action_id=?".replace("$table_name", fullTableName);
        final Connection connection = database.getConnection();

        try (PreparedStatement statement = connection.prepareStatement(select_sql)) {
            statement.setLong(1, actionSummary.getActionKind().getNanoTime());
            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                // action_id present
                exists = rs.getInt(1) > 0;
            }
        }
        // Only reached with no row for the action, so repeat calls for one action add nothing.
        if (!exists) {
            final String insert_sql = "INSERT INTO $table_name (action_id, time, count, total_length, operation_type, operation_status) VALUES(?, ?, ?, ?, ?, ?)"
                    .replace("$table_name", fullTableName);
            try (PreparedStatement statement = connection.prepareStatement(insert_sql)) {
                statement.setLong(1, actionSummary.getActionKind().getNanoTime());
                statement.setString(2, actionSummary.getCaptureTime().toString());
                statement.setInt(3, actionSummary.getCount());
                statement.setLong(4, actionSummary.getTotalLength());
                statement.setInt(5, actionSummary.getChangeLocator().getActionTypeId());
                // getLabel fills operation_status, the same column updateSummary rewrites.
                statement.setString(6, actionSummary.getLabel());
                int affectedRows = statement.executeUpdate();
                inserted = affectedRows;
            }
        }

        return inserted;
    }

    /**
     * Returns the number of rows removed, 0 when the action has none.
     */
    public int deleteByAction(String fullTableName, NanoTimeId nanoTimeId) throws SQLException {
        final String sql = "DELETE FROM $table_name WHERE action_id=?".replace("$table_name", fullTableName);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setLong(1, nanoTimeId.getNanoTime());
            return statement.executeUpdate();
        }
    }

    /**
     * Changes only count, total_length and operation_status; time and operation_type keep the
     * values from insertIfAbsent. A missing action id updates nothing and returns 0, with no row
     * added.
     */
    public int updateSummary(String fullSummaryTabelName, CaptureRecord action) throws SQLException {
        final String sql = "UPDATE $table_name SET count=?, total_length=?, operation_status=? WHERE action_id=?"
                .replace("$table_name", fullSummaryTabelName);
        try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
            statement.setInt(1, action.getCount());
            statement.setLong(2, action.getTotalLength());
            statement.setString(3, action.getLabel());
            statement.setLong(4, action.getActionKind().getNanoTime());
            return statement.executeUpdate();
        }
    }

    public List<String> listTableNames() throws SQLException{
        // Underscore in LIKE matches any character, so any name starting with sqlite plus one
        // character, in any ASCII case, is left out.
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

    public void dropTable(String fullTableName) throws SQLException {
        // IF EXISTS lets an absent table be dropped without error.
        final String sql = "DROP TABLE IF EXISTS $table_name".replace("$table_name", fullTableName);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    public void createTable(final String fullTableName) throws SQLException {
        // IF NOT EXISTS keeps an existing table unchanged; with no key on action_id, uniqueness
        // comes only from insertIfAbsent's check.
        final String sql = "CREATE TABLE IF NOT EXISTS $table_name (action_id INTEGER, time TEXT, count INTEGER, total_length INTEGER, operation_type TEXT, operation_status TEXT)"
                .replace("$table_name", fullTableName);
        try (Statement statement = database.getConnection().createStatement()) {
            statement.execute(sql);
        }
    }


}
