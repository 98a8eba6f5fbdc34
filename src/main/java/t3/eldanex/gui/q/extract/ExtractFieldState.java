/*
 * Holds the extract-field wizard's choices. The source document and the list of configured
 * collections are fixed when it is built. The target page later fills in the connection, database,
 * collection name and overwrite flag, and can replace the mapping. One instance is shared by the
 * wizard and its target page, so whatever the page sets is what the wizard's getters report once
 * the dialog closes.
 */
package t3.eldanex.gui.q.extract;

import java.util.List;

import app.evnorio.CollectionConfig;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;

public class  ExtractFieldState {



    private final DocumentField sourceDocument;
    /**
     * Fixed at construction; the target page rejects any pick whose connection id, database and
     * collection name equal one of these entries.
     */
    private final List<CollectionConfig> collections;
    private Connection2 connection;
    private String databaseName;
    private String collectionName;

    private CollectionConfig mapping;
    /**
     * Starts false; the target page sets it for each stored pick, true when the tree already lists
     * that database.collection name.
     */
    private boolean overwrite = false;



    public ExtractFieldState(DocumentField sourceDocument, List<CollectionConfig> collections,
        CollectionConfig mapping)
    {
        this.sourceDocument = sourceDocument;
        this.collections = collections;
        this.mapping = mapping;
    }



    public DocumentField getSourceDocument() {
        return sourceDocument;
    }

    public List<CollectionConfig> getCollections() {
        return collections;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public CollectionConfig getMapping() {
        return mapping;
    }

    public void setMapping(CollectionConfig mapping) {
        this.mapping = mapping;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
