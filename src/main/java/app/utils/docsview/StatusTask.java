package app.utils.docsview;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.async.AsyncTask;
import t3.utils.parsing.QueryJsonParser;

/**
 * Runs a status command typed as JSON (empty text asks for the collection's collStats) and shows
 * the reply as a document, with index sizes written as byte sizes.
 */
class StatusTask extends AsyncTask {

    final DocsViewControllerMongo host;
    final Connection2 connection;
    final String dbName;
    final String collName;
    final String text;
    final UiCallbacks callbacks;

    StatusTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName, String text,
            UiCallbacks callbacks) {
        this.host = host;
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.text = text;
        this.callbacks = callbacks;
    }

    @Override
    public void execute() {
        Document command;
        try {
            command = text == null || text.isBlank() ? new Document("collStats", collName) : QueryJsonParser.parseQuery(text);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid command: " + e.getMessage(), e);
        }
        Document reply = connection.getDatabase(dbName).runCommand(command);
        DocumentField result = host.formatIndexSizes(DocumentConverter.toRootField(reply));
        result.setName(dbName + (collName == null ? "" : "." + collName));
        callbacks.asyncExecOnUiThread(() -> callbacks.showDocument(command.keySet().iterator().next(), result));
    }
}
