/*
 * Reads a deletion query's rows in batches, turning each into a DeletionPayload of action id,
 * document id, parsed time and data blob; the cursor holds the statement and result set until
 * close.
 */
package app.store.sqlite;

import app.capture.NanoTimeId;
import app.changelog.deletion.DeletionColumn;
import app.changelog.deletion.DeletionPayload;
import t3.store.api.DbSimpleCursor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class KeyValueCursor implements DbSimpleCursor {

    final ResultSet resultSet;
    final PreparedStatement statement;
    final CaptureDao owner;

    KeyValueCursor(CaptureDao owner, ResultSet resultSet, PreparedStatement statement) {
        this.owner = owner;
        this.resultSet = resultSet;
        this.statement = statement;
    }

    /** Set once a read found no further row: isAfterLast stays false on an empty result set. */
    private boolean exhausted;

    @Override
    public boolean hasNext() throws SQLException {
        // Stays true after a batch that consumed exactly the last row; only the following empty
        // nextBatch flips exhausted.
        return !exhausted && !resultSet.isAfterLast();
    }

    @Override
    public List<DeletionPayload> nextBatch(int batch) throws SQLException {
        List<DeletionPayload> nextBatch = new ArrayList<>();
        // batch counts rows still to read, e.g. 4 with 1 row left returns one item and sets
        // exhausted; zero or less returns an empty list at once.
        while (batch-- > 0) {
            if (!resultSet.next()) {
                exhausted = true;
                break;
            }
            long foundActionId = resultSet.getLong(DeletionColumn.actionId.columnName());
            byte[] forDocumentId = resultSet.getBytes(DeletionColumn.documentId.columnName());
            String foundTime = resultSet.getString(DeletionColumn.time.columnName());
            byte[] change = resultSet.getBytes(DeletionColumn.data.columnName());

            NanoTimeId actionNT = NanoTimeId.of(foundActionId);
            // DeletionPayload takes the action id first, unlike UpdateBlobData, which takes the
            // document ids first.
            DeletionPayload found = new DeletionPayload(
                    actionNT,
                    forDocumentId,
                    LocalDateTime.parse(foundTime),
                    change
            );

            nextBatch.add(found);
        }
        return nextBatch;
    }

    @Override
    public void close() throws SQLException {
        // The result set closes with its statement.
        this.statement.close();
    }

}
