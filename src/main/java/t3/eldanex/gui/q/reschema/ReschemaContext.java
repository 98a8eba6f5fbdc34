/*
 * Shared state of the reschema wizard pages. It holds the source document and tree node; the
 * source connection, database and collection; the settings, fetch options and source mode; and an
 * optional target connection, database and collection. The five-argument constructor uses default
 * ReschemaSettings. The six-argument one passes the target collection name to ReschemaSettings
 * only. The eight-argument one also stores the target fields. The no-argument constructor leaves
 * settings, source and target fields null.
 */
package t3.eldanex.gui.q.reschema;

import t3.eldanex.gui.query.CollectionTreeNode;
import t3.eldanex.gui.editor.EditorTab;
import t3.eldanex.gui.fetch.FetchOptions;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;

public class  ReschemaContext {



    private DocumentField sourceDocument;
    private Connection2 connection;
    private String databaseName;
    private String collectionName;
    private ReschemaSettings settings;
    private CollectionTreeNode sourceTree;
    /**
     * No constructor sets this; only setTargetPage fills it.
     */
    private EditorTab targetPage;


    /**
     * Created with every context, so pages can read fetch mode and count without a null check;
     * MergePreviewPage reads both from here.
     */
    private FetchOptions options = new FetchOptions();
    
    /**
     * Defaults to CHANGE_SOURCE, which makes ReschemaSourcePage the last page until the mode is
     * changed.
     */
    private SourceMode sourceMode = SourceMode.CHANGE_SOURCE;


    
    /**
     * Set only by the eight-argument constructor; otherwise null.
     */
    private Connection2 targetConnection;
    private String targetDatabaseName;
    private String targetCollectionName;


    public ReschemaContext(){}


    public ReschemaContext(DocumentField sourceDocument, CollectionTreeNode sourceTree, Connection2 connection, String databaseName, String collectionName)
    {
        this.sourceDocument = sourceDocument;
        this.sourceTree = sourceTree;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.settings = new ReschemaSettings();
    }


    public ReschemaContext(DocumentField sourceDocument, CollectionTreeNode sourceTree,
        Connection2 connection, String databaseName, String collectionName, String targetCollectionName)
    {
        this.sourceDocument = sourceDocument;
        this.sourceTree = sourceTree;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        // Only the settings receive the target collection name; the target fields stay null.
        this.settings = new ReschemaSettings(targetCollectionName);
    }


    public ReschemaContext(DocumentField sourceDocument, CollectionTreeNode sourceTree,
        Connection2 connection, String databaseName, String collectionName, 
        Connection2 targetConnection, String targetDatabaseName, String targetCollectionName)
    {
        this.sourceDocument = sourceDocument;
        this.sourceTree = sourceTree;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;

        this.targetConnection = targetConnection;
        this.targetDatabaseName = targetDatabaseName;
        this.targetCollectionName = targetCollectionName;
        this.settings = new ReschemaSettings(targetCollectionName);
    }



    public EditorTab getTargetPage() {
        return targetPage;
    }

    public void setTargetPage(EditorTab targetPage) {
        this.targetPage = targetPage;
    }

    public DocumentField getSourceDocument() {
        return sourceDocument;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public ReschemaSettings getSettings() {
        return settings;
    }

    public FetchOptions getOptions() {
        return options;
    }

    public CollectionTreeNode getSourceTree() {
        return sourceTree;
    }

    public SourceMode getSourceMode() {
        return sourceMode;
    }

    public void setSourceMode(SourceMode sourceMode) {
        this.sourceMode = sourceMode;
    }

    public Connection2 getTargetConnection() {
        return targetConnection;
    }

    public String getTargetDatabaseName() {
        return targetDatabaseName;
    }

    public String getTargetCollectionName() {
        return targetCollectionName;
    }
}
