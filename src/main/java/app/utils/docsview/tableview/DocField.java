package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocumentRef;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;

/**
 * A column of a table view: where its values sit in a row (its path), what kind of column it is,
 * and the sub-columns shown for its embedded fields. Values are looked up per row on demand, so a
 * column holds no values of its own.
 */
public abstract class DocField {

    final StageNode builder;
    final TableDataSource dataSource;
    DocumentRef path;
    DocumentRef elementPath;
    /** Pinned columns are kept ahead of the plain data columns. */
    boolean pinned;
    private boolean key;
    private FieldType type;
    private final List<Column> children = new ArrayList<>();

    DocField(StageNode builder, TableDataSource dataSource, DocumentRef path, DocumentRef elementPath) {
        this.builder = builder;
        this.dataSource = dataSource;
        this.path = path;
        this.elementPath = elementPath;
    }

    public abstract SortColumn getKind();

    /** The header text; by default the last step of the path. */
    public String getName() {
        return path.getName();
    }

    public DocumentRef getPath() {
        return path;
    }

    /** The column's path relative to the row, which may differ from the path in the document. */
    public DocumentRef getElementPath() {
        return elementPath;
    }

    void setElementPath(DocumentRef elementPath) {
        this.elementPath = elementPath;
    }

    public TableDataSource getDataSource() {
        return dataSource;
    }

    /** The value this column shows in the row, if the row has one. */
    public Optional<DocumentField2> getField(TableRow row) {
        return StageNode.findColumn((Column) this, row);
    }

    /** The array the column's value is an element of, for columns of array values. */
    public Optional<ArrayField> getArrayFor(TableRow row) {
        return StageNode.findArrayColumn((Column) this, row);
    }

    /** The path of the array whose elements this column shows; null for other columns. */
    public DocumentRef getArrayPath() {
        return getKind().isArrayValueColumn() && path.isNested() ? path.getParentPath() : null;
    }

    /** The text shown for a row where the column has no value. */
    public String getDisplayText(TableRow row) {
        return "";
    }

    /** Set by {@link #setType}; values of other types are not shown in the column. */
    public Optional<FieldType> getTypeFilter() {
        return Optional.ofNullable(type);
    }

    void setType(FieldType type) {
        this.type = type;
    }

    /**
     * The type a new value typed into an empty cell gets: the column's type filter or else the
     * type most of the column's values have; null when the column shows no value at all.
     */
    public FieldType getFallbackType() {
        if (type != null) {
            return type;
        }
        Map<FieldType, Integer> counts = new EnumMap<>(FieldType.class);
        for (Object row : dataSource.getNodes()) {
            getField((TableRow) row).ifPresent(value -> counts.merge(value.getType(), 1, Integer::sum));
        }
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }

    /** Key columns show the document's "_id" (or, inside "_id", its parts). */
    public boolean isKey() {
        return key;
    }

    void setKey(boolean key) {
        this.key = key;
    }

    /** True for the "_id" column and the columns of its embedded fields. */
    public boolean isNested() {
        return path.isUnder(DocumentRef.root());
    }

    /** Record-level columns read their value from the row's whole document. */
    public boolean isRecordLevel() {
        return false;
    }

    public boolean isTopLevel() {
        return path.size() == 1;
    }

    /** The sub-columns built for the embedded fields; filled while the columns are built. */
    public List<Column> getChildren() {
        return children;
    }

    /**
     * Whether the column's embedded fields get columns of their own, as the view state says for
     * this column at the current level.
     */
    public boolean hasChildren() {
        DocsTableViewState state = dataSource.getNode().getViewState();
        return state.getExpandEmbeddedFields2(dataSource, this);
    }

    @Override
    public String toString() {
        return getKind() + ":" + path;
    }
}
