/*
 * Reads an action-table query's rows in batches, turning each into an UpdateBlobData; it owns the
 * statement and result set that ActionTableStore opens, until close.
 */
package app.store.sqlite;

import app.capture.NanoTimeId;
import app.changelog.update.UpdateBlobData;
import app.changelog.update.UpdateColumn;
import t3.store.api.DbBatchCursor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class ActionCursor implements DbBatchCursor {

    final ResultSet resultSet;
    final PreparedStatement statement;
    final ActionTableStore owner;

    ActionCursor(ActionTableStore owner, ResultSet resultSet, PreparedStatement statement) {
        this.owner = owner;
        this.resultSet = resultSet;
        this.statement = statement;
    }

    /** Set once a read found no further row: isAfterLast stays false on an empty result set. */
    private boolean exhausted;

    @Override
    public boolean hasNext() throws SQLException {
        // Still true after a batch that ended exactly on the last row; the next nextBatch then
        // returns an empty list and sets exhausted.
        return !exhausted && !resultSet.isAfterLast();
    }

    @Override
    public List<UpdateBlobData> nextBatch(int batch) throws SQLException {
        List<UpdateBlobData> nextBatch = new ArrayList<>();
        // Reads at most batch rows: batch 3 with 2 rows left yields 2 items and sets exhausted;
        // batch 0 or less returns empty without moving the cursor.
        while (batch-- > 0) {
            if (!resultSet.next()) {
                exhausted = true;
                break;
            }
            long foundActionId = resultSet.getLong(UpdateColumn.actionId.columnName());
            byte[] forDocumentId = resultSet.getBytes(UpdateColumn.documentId.columnName());
            String foundTime = resultSet.getString(UpdateColumn.time.columnName());
            byte[] change = resultSet.getBytes(UpdateColumn.change.columnName());
            byte[] forDocumentTyped = resultSet.getBytes(UpdateColumn.documentIdTyped.columnName());

            NanoTimeId actionNT = NanoTimeId.of(foundActionId);
            // time holds LocalDateTime.toString text as written by insertActions; any other text
            // makes parse throw.
            UpdateBlobData found = new UpdateBlobData(
                    forDocumentId,
                    forDocumentTyped,
                    actionNT,
                    LocalDateTime.parse(foundTime),
                    change);

            nextBatch.add(found);
        }
        return nextBatch;
    }

    @Override
    public void close() throws SQLException {
        // Closing the statement also closes its result set.
        this.statement.close();
    }

}
