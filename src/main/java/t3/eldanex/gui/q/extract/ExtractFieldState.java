package t3.eldanex.gui.q.extract;

import java.util.List;

import t3.eldanex.gui.query.CollectionInfo;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;

/**
 * Mutable choices for the extract wizard. The source document and the excluded collections are
 * fixed at construction.
 */
public class  ExtractFieldState {



    private final DocumentField sourceDocument;
    private final List<CollectionInfo> collections;
    private Connection2 connection;
    private String databaseName;
    private String collectionName;

    private CollectionInfo mapping;
    /**
     * Becomes true only when the chosen collection already exists on the connection.
     */
    private boolean overwrite = false;



    public ExtractFieldState(DocumentField sourceDocument, List<CollectionInfo> collections,
        CollectionInfo mapping)
    {
        this.sourceDocument = sourceDocument;
        this.collections = collections;
        this.mapping = mapping;
    }



    public DocumentField getSourceDocument() {
        return sourceDocument;
    }

    public List<CollectionInfo> getCollections() {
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

    public CollectionInfo getMapping() {
        return mapping;
    }

    public void setMapping(CollectionInfo mapping) {
        this.mapping = mapping;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
