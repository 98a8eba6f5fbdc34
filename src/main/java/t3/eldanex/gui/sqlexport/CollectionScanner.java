package t3.eldanex.gui.sqlexport;

import com.google.common.base.Strings;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.NamedThread;
import app.utils.uuid.DocumentConverter;
import t3.utils.bson.incremental.cursor.IncrementalCursor;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.scanner.IndexLoaderImpl;
import app.utils.connman.LockMode;
import app.utils.connman.ProgressAction;
import app.utils.connman.ProgressDialog;
import app.utils.connman.ServerConnection;
import app.utils.document.DocumentField;
import app.utils.document.DocumentNode;
import t3.utils.parsing.JsonParseException;
import t3.utils.query.model.FindQuery;
import t3.utils.properties.AppSettings;
import t3.utils.sqlexport.conversion.ColumnList;
import t3.utils.sqlexport.conversion.TableConverter;

/**
 * Reusable collection scanner.
 */
public class CollectionScanner {

    /**
     * Public preview size constant; queryPreviewDocuments itself limits results to 10.
     */
    public static final int PREVIEW_LIMIT = 50;

    /** The parent widget. */
    private final Composite parent;

    /** When true, creates the primary key column (when present) first. */
    private boolean primaryKeyFirst = false;

    /** When true, do not add columns for empty fields. */
    private boolean ignoreEmptyColumns = false;

    /**
     * Create a collection scanner.
     *
     * @param parent the parent widget
     */
    public CollectionScanner(Composite parent) {
        this.parent = parent;
    }

    /**
     * Creates primary key (when present) first in the table.
     *
     * @return this scanner object
     */
    public CollectionScanner enablePrimaryKeyFirst() {
        return setPrimaryKeyFirst(true);
    }

    /**
     * Ignores empty columns in the table.
     *
     * @return this scanner object
     */
    public CollectionScanner enableIgnoreEmptyColumns() {
        return setIgnoreEmptyColumns(true);
    }

    /**
     * Enables or disables primary key (when present) first in the table.
     *
     * @return this scanner object
     */
    public CollectionScanner setPrimaryKeyFirst(boolean primaryKeyFirst) {
        this.primaryKeyFirst = primaryKeyFirst;
        return this;
    }

    /**
     * Enables or disables ignoring empty columns in the table.
     *
     * @return this scanner object
     */
    public CollectionScanner setIgnoreEmptyColumns(boolean ignoreEmptyColumns) {
        this.ignoreEmptyColumns = ignoreEmptyColumns;
        return this;
    }

    /**
     * Scans the collection in a progress dialog and passes the table and preview documents to the consumer.
     *  @param connection the active connection
     * @param schema the schema (database)
     * @param collection the collection
     * @param maxDocs the maximum number of docs to read
     * @param consumer the callback consumer
     */
    public void scanCollection(ServerConnection connection, String schema, String collection, int maxDocs, BiConsumer consumer) {
        // Scans without a key field or incremental cursor, so preview documents are unfiltered and
        // unsorted.
        scanCollection(connection, schema, collection, maxDocs, consumer, null, null);
    }

    /**
     * Scans the collection in a progress dialog and passes the table and preview documents to the consumer.
     *  @param connection the active connection
     * @param schema the schema (database)
     * @param collection the collection
     * @param maxDocs the maximum number of docs to read
     * @param consumer the callback consumer
     * @param keyName the key field name used to filter and sort the preview documents
     * @param cursor the (optional) incremental cursor
     */
    public void scanCollection(
            ServerConnection connection, String schema, String collection, int maxDocs, BiConsumer consumer,
            String keyName, IncrementalCursor cursor) {

        final IndexLoaderImpl loader = new IndexLoaderImpl();
        final HashMap<String, DocumentField> schemaRecords = new HashMap<>();
        final Shell shell = parent.getShell();
        final ProgressDialog dialog = new ProgressDialog(shell, false);
        dialog.setTitle("Scanning Collection");
        dialog.setMessage("Scanning Documents...");

        // When read-only:
        dialog.setLockMode(LockMode.of(LicenseChecker.hasFeature(LicenseFeature.READ_ONLY_LOCK) && connection.getConfig().isReadOnly()));
        // The cancel action stores a null root for the collection, which the scan thread treats as
        // no result and yields an empty table.
        dialog.setAction((ProgressAction) () -> {
            // Stop the loader.
            schemaRecords.put(collection, null);
            dialog.finishScan();
            dialog.close();
        });

        // Load the schema records.
        final String schemaScanText = "Scanning schema of '" + schema + "." + collection + "'";
        final String docScanText = "Reading preview documents from '" + schema + "." + collection + "'";

        // The scan thread blocks on this monitor until the callback signals that the schema load
        // has finished.
        final Object waiter = new Object();
        final ScanCallback callback = new ScanCallback(this, schemaRecords, collection, waiter, dialog, schemaScanText);
        // Work runs off the UI thread because dialog.open below blocks until the dialog is closed.
        new NamedThread(() -> {
            try {

                dialog.setStatus(schemaScanText);
                // The load call is made while holding the monitor, so a notify from the callback
                // cannot be missed before wait begins.
                synchronized (waiter) {
                    loader.scan(connection, schema, collection, false, callback, null, maxDocs, AppSettings.getInstance().getScanOptions());
                    waiter.wait();
                }

                // Load some records for preview.
                dialog.setStatus(docScanText);
                DocumentField top;
                // schemaRecords is written by the callback and the cancel action, so reads are
                // synchronized on it.
                synchronized (schemaRecords) {
                    top = schemaRecords.get(collection);
                }

                List previewDocs = Collections.emptyList();
                // A null root, after a cancel or a failed scan, gives an empty field tree and no
                // preview documents.
                if (top == null) {
                    top = new DocumentField();
                } else {
                    previewDocs = queryPreviewDocuments(connection, schema, collection, keyName, cursor);
                    dialog.completeStep(docScanText, true, false);
                }

                // Present the results.
                TableConverter table = buildTable(collection, top);
                // The dialog closes before the consumer runs; the consumer is called on this
                // background thread, not the UI thread.
                dialog.close();
                consumer.accept(table, previewDocs);

            } catch (InterruptedException nex) {
                Logger.error(nex, "Thread interrupted.");
                dialog.close();
                // Restores the interrupt flag after logging; the consumer is then never called.
                Thread.currentThread().interrupt();
            } catch (RuntimeException nex) {
                Logger.error(nex, "Collection scan failed.");
                dialog.close();
            }
        }, "Migration To SQL: Collection Scan").start();
        dialog.open();
    }

    /**
     * Build the pre-migration table.
     *
     * @param collection the collection
     * @param root the root field
     * @return the table converter
     */
    private TableConverter buildTable(String collection, DocumentField root) {

        // Populate columns.
        ColumnList columns = new ColumnList();
        TableConverter table = new TableConverter(null, collection, columns);
        // Columns are added in the order of the root field's children; the primary key and
        // empty-column flags are applied per column.
        for (DocumentNode field : (List<DocumentNode>) root.getChildren()) {
            columns.add(TableConverter.toColumn(table, field, true, primaryKeyFirst, ignoreEmptyColumns));
        }
        return table;
    }

    /**
     * Query the collection for preview documents.
     *
     * @param connection the connection
     * @param schema the schema
     * @param collection the collection
     * @param keyName the column name
     * @param cursor the (optional) incremental cursor
     * @return the query results
     */
    public List queryPreviewDocuments(ServerConnection connection, String schema, String collection, String keyName, IncrementalCursor cursor) {
        // Without a live connection this returns an empty list rather than querying.
        if (connection == null || !connection.isConnected()) {
            return Collections.emptyList();
        }
        List results = new ArrayList();

        try {

            // Create the find operation if possible.
            MongoDatabase db = connection.getDatabase(schema);
            FindQuery find = FindQuery.of(connection, schema, collection);
            try {

                // Apply the filter though it may be empty.
                if (Strings.isNullOrEmpty(keyName)) {
                    find.setFilter("{}");
                } else {
                    // The cursor filter applies only when it is enabled and tracks this same key
                    // field; otherwise all documents match.
                    if (cursor != null && keyName.equals(cursor.getFieldName()) && cursor.isEnabled()) {
                        Document filter = new Document();

                        // Add the greater than filter.
                        filter.append(keyName,
                                DocumentConverter.toDocument(new JsonParser2().parseFields("{ $gt :" + cursor.getLastValue() + " }", false)));
                        find.setFilter(filter.toJson(), "");
                        Logger.debug("PYLO query: " + filter.toJson());
                    } else {
                        find.setFilter("{}");
                    }
                    // Sorts ascending on the key field, so the preview shows the lowest keys after
                    // the cursor position.
                    find.setSort(new Document(keyName, 1));
                }

            } catch (JsonParseException nex1) {
                // Fall back to simple search.
                find = FindQuery.of(connection, schema, collection);
                find.setFilter("{}");
            }

            // Only the BSON filter is used here; the sort set on the query is not passed to this
            // find.
            for (Document doc : db.getCollection(collection).find(find.getBsonFilter()).limit(10)) {
                DocumentField field = DocumentConverter.toRootField(doc);
                // Each preview field is labelled with an _id key and the field name "document".
                field.setKeyName("_id");
                field.setName("document");
                results.add(field);
            }
        } catch (Exception nex2) {
            // Any query failure is logged and whatever documents were already collected are
            // returned.
            Logger.error(nex2, "Could not query preview documents.");
        }
        return results;
    }
}
