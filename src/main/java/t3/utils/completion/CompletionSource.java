package t3.utils.completion;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.connman.session.ConnectionHandle;
import t3.utils.schema.SchemaScanner;

/**
 * Where completion finds the names and sample documents of the server the script runs on: the
 * database and collection names a script refers to, the connections to read them with, and a
 * sample of the fields a find or aggregate would meet. Each argument named script is the script
 * text that selects the database or collection (e.g. "db.getSiblingDB('x')").
 */
public abstract class CompletionSource {

    public abstract List getDatabaseNames();

    public abstract ConnectionHandle getDatabaseConnection(String script);

    public abstract ConnectionHandle getCollectionConnection(String script);

    public abstract List getCollectionNames(String script);

    public abstract List getCollectionNamesOf(String databaseName);

    public abstract DocumentField getCollectionSample(String script);

    public abstract DocumentField getFindSample(String script, String documentVariableName);

    public abstract DocumentField getAggregateSample(String script, String documentVariableName);

    /** The sample used when the script names no collection. */
    public abstract DocumentField getDefaultSample();

    /**
     * One field tree holding the fields of all sample documents, so a field that only some
     * documents have is still proposed.
     */
    public static DocumentField fromDocuments(List<Document> documents, boolean skipArrayElements) {
        List<DocumentField> fields = new ArrayList<>(documents.size());
        for (Document document : documents) {
            fields.add(DocumentConverter.toRootField(document));
        }
        return SchemaScanner.collect(fields, skipArrayElements);
    }
}
