package t3.utils.lineage;

import app.veltavio.ReadContext;
import dbtool.utils.export.ImportConflictMode;

/**
 * One target collection of a SQL → MongoDB migration: the lineage graph that says which tables
 * and columns make its documents, how rows are read into documents, and what happens to
 * documents whose _id is already in the collection.
 */
public class ImportUnit {

    private final SourceKind kind;
    private final LineageGraph query;
    private final ReadContext columns;
    private final String databaseName;
    private final String collectionName;
    private final ImportConflictMode options;

    public ImportUnit(SourceKind kind, LineageGraph query, ReadContext columns, String databaseName, String collectionName, ImportConflictMode options) {
        this.kind = kind;
        this.query = query;
        this.columns = columns;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.options = options;
    }

    public SourceKind getKind() {
        return kind;
    }

    public LineageGraph getQuery() {
        return query;
    }

    /** How the rows are read into documents. */
    public ReadContext getColumns() {
        return columns;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** What happens to a document whose _id the collection already holds. */
    public ImportConflictMode getOptions() {
        return options;
    }

    /** The root table (or query) the documents are read from, as the job's title names it. */
    public String getSourceName() {
        Dataset root = query.getRootDataset();
        return root instanceof TableDataset ? ((TableDataset) root).getDisplayName() : root.getName();
    }
}
