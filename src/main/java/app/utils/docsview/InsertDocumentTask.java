package app.utils.docsview;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * Inserts one new document; blocked while the view is read-only.
 */
class InsertDocumentTask extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final Document document;

    InsertDocumentTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName,
            Document document) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.document = document;
    }

    @Override
    public void execute() {
        host.collectionOf(connection, dbName, collName).insertOne(document);
        progress = 1;
    }
}
