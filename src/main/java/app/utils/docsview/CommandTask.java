package app.utils.docsview;

import org.bson.Document;

import com.mongodb.client.result.DeleteResult;

import app.utils.connman.Connection2;

/**
 * Runs a delete command given as a document (for example {delete: "c", deletes: [...]}) on the
 * collection's database; the result carries the number of documents the server reports removed.
 */
class CommandTask extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final Document command;

    CommandTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName, Document command) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.command = command;
    }

    @Override
    public void execute() {
        Document reply = connection.getDatabase(dbName).runCommand(command);
        Object n = reply.get("n");
        long removed = n instanceof Number ? ((Number) n).longValue() : 0;
        progress = removed;
        setDeleteResult(DeleteResult.acknowledged(removed));
    }
}
