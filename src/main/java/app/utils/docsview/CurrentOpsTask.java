package app.utils.docsview;

import java.util.List;
import java.util.regex.Pattern;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.async.AsyncTask;
import t3.utils.CopyTarget;
import t3.utils.CurrentOpsResult;

/**
 * Reads the server's current operations (the currentOp command on admin) with the filter the user
 * built; idleConnections adds idle connections and system operations ($all). With a database
 * given, only operations on its namespaces are listed. Each operation becomes one document of the
 * result, named after its opid.
 */
class CurrentOpsTask extends AsyncTask {

    final DocsViewControllerMongo host;
    final Connection2 connection;
    final CopyTarget filter;
    final boolean idleConnections;
    final String database;
    final String[] dbName;
    final CurrentOpsResult result;
    final TaskHandle handle;

    CurrentOpsTask(DocsViewControllerMongo host, Connection2 connection, CopyTarget filter, boolean idleConnections,
            String database, String[] dbName, CurrentOpsResult result, TaskHandle handle) {
        this.host = host;
        this.connection = connection;
        this.filter = filter;
        this.idleConnections = idleConnections;
        this.database = database;
        this.dbName = dbName;
        this.result = result;
        this.handle = handle;
    }

    @Override
    public void execute() {
        Document command = new Document("currentOp", 1);
        if (filter != null)
            command.putAll(filter.toMap());
        if (idleConnections)
            command.put("$all", true);
        if (database != null && !database.isEmpty())
            command.put("ns", Pattern.compile("^" + Pattern.quote(database) + "\\."));
        dbName[0] = database == null || database.isEmpty() ? "admin" : database;

        Document reply = connection.getDatabase("admin").runCommand(command);
        List<Document> ops = reply.getList("inprog", Document.class);
        int n = 0;
        for (Document op : ops) {
            DocumentField field = DocumentConverter.toRootField(op);
            field.setName("(" + (++n) + ") opid: " + op.get("opid"));
            result.addDocument(field);
        }
        progress = n;
    }
}
