/*
 * Builds the table's column list from the host's rows and hands it to the host; the private
 * constructor is called only from install. buildColumns assembles the _id key columns, an index or
 * row-number column, value columns found by walking each row's field tree, and extra columns for
 * sort fields not otherwise shown, then moves pinned columns to the front. Discovery recurses:
 * collectColumns makes one column per distinct child name and descends into columns that have
 * children, and flattenColumns turns that tree into a parent-first list. findColumn,
 * findArrayColumn and resolvePath map a column back to a value in one row, giving empty or null
 * when a segment is missing or has the wrong type.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import app.utils.docsview.DocumentRef;
import app.utils.docsview.PathElement;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentSet;
import app.utils.document.FieldList;
import app.utils.document.FieldType;

public class StageNode {

    /**
     * Supplies the rows and table state, and receives the finished columns.
     */
    final TableHost host;

    private StageNode(TableHost host) {
        this.host = host;
    }

    /**
     * Columns are built at once from host.getRows(), so the host's rows must be in place before
     * this call.
     */
    public static void install(TableHost host) {
        StageNode ref = new StageNode(host);
        host.setColumns(ref.buildColumns());
    }

    public TableDataSource getTableState() {
        return host.getTableState();
    }

    /**
     * Returns empty when the row or array path is null, nothing is found at the path, the column's
     * type filter differs from the value's type, or the value is not an ArrayField.
     */
    public static java.util.Optional findArrayColumn(Column column, TableRow root) {
        DocumentRef path = column.getArrayPath();
        if (Objects.isNull(root) || Objects.isNull(path)) {
            return java.util.Optional.empty();
        }
        DocumentField2 value = resolvePath(path, root.getField());

        if (Objects.nonNull(value)) {
            if (column.getTypeFilter().map(elementType -> elementType != value.getType()).orElse(false)) {
                return java.util.Optional.empty();
            }
            if (value instanceof ArrayField) {
                return java.util.Optional.ofNullable((ArrayField) value);
            }
        }
        return java.util.Optional.empty();
    }

    /**
     * Resolves the parent path, then looks up the last name. Record-level columns start from the
     * row's record rather than its field. For path a.b, a FieldList parent a gives findChild("b")
     * and an ArrayField parent gives getElementByName("b").
     */
    public static java.util.Optional findColumn(Column column, TableRow root) {
        DocumentRef path = column.getPath();
        if (Objects.isNull(root)) {
            return java.util.Optional.empty();
        }
        java.util.Optional result;
        DocumentField2 docValue = root.getField();
        if (column.isRecordLevel()) {
            docValue = root.getField().getRecord();
        }
        DocumentField2 parent = resolvePath(path.getParentPath(), docValue);

        if (Objects.nonNull(parent)) {
            if (parent instanceof FieldList) {
                result = java.util.Optional.ofNullable(parent.findChild(path.getName()));
            } else if (parent instanceof ArrayField) {
                result = java.util.Optional.ofNullable(((ArrayField) parent).getElementByName(path.getName()));
            } else {
                result = java.util.Optional.empty();
            }
            // Both type checks compare against the parent's type, not the found child. For
            // example, a filter of ARRAY with an object parent gives empty even when the child
            // exists.
            if (column.getTypeFilter().map(elementType -> elementType != parent.getType()).orElse(false)) {
                return java.util.Optional.empty();
            }
            if (column.getKind().isDataColumn() || column.getKind().isArrayValueColumn()) {
                // Filter out values that do not match the current source's element type
                if (column.getDataSource().findElementType().map(elementType -> elementType != parent.getType()).orElse(false)) {
                    return java.util.Optional.empty();
                }
            }
        } else {
            result = java.util.Optional.empty();
        }
        if (result.map(p -> ((DocumentField2) p).getValue()).orElse("").equals("hello")) {
            return result;
        }
        return result;
    }

    /**
     * True if any row's record has an "_id" field; an empty row list gives false.
     */
    private boolean hasIdColumn(List<TableRow> rows) {
        return rows.stream().anyMatch(row -> row.getField().getRecord().hasField("_id"));
    }

    private List<Column> buildColumns() {
        List<Column> columns = new ArrayList<>();
        List<TableRow> rows = host.getRows();

        // Determine if there is an "_id" column
        if (!getTableState().getNode().isDefaultView() && hasIdColumn(rows)) {
            // "_id" field is not displayed for default Table View
            List<Column> idColumns = buildIdColumns(rows);

            columns.addAll(idColumns);
        }
        if (getTableState().isArrayRoot()) {
            columns.add(createIndexColumn());
        }
        // For an array child the row-number column comes first, and child columns are added only
        // if that column reports children.
        if (getTableState().isArrayChild()) {
            Column rootColumn = createRootColumn();

            columns.add(rootColumn);
            if (rootColumn.hasChildren()) {
                columns.addAll(buildChildColumns(getTableState().getPath(), DocumentRef.empty(), rows));
            }
        } else {
            List<Column> childColumns = buildChildColumns(getTableState().getPath(), DocumentRef.empty(), rows);
            columns.addAll(childColumns);
            if (getTableState().hasIdColumn()) {
                for (Column column : childColumns) {
                    // Mark the top level columns as key columns
                    column.setKey(true);
                }
            }
        }
        // A sort field whose name matches no data column gets a column appended, so the sort stays
        // visible. Null or empty names are skipped.
        for (SortField tableSortField : getTableState().getNode().getSortFields()) {
            String sortByName = tableSortField.getName();

            if (!Strings.nullToEmpty(sortByName).isEmpty()) {
                if (!columns.stream().anyMatch(tableColumn -> tableColumn.getKind().isDataColumn() && Objects.equals(tableColumn.getName(), sortByName))) {
                    // There is sorting on a column that is not included in the view
                    Column sortData = createColumn(DocumentRef.append(getTableState().getPath(), sortByName), DocumentRef.leaf(sortByName, null));

                    sortData.setType(tableSortField.getType());

                    columns.add(sortData);
                }
            }
        }
        // A column is pinned when its kind is neither Data nor ArrayValue, when it is flagged
        // pinned, or when its key is among the node's visible keys. Index and row-number columns
        // therefore move to the front. removeAll followed by addAll at 0 keeps their relative
        // order.
        List<Column> pinnedColumns = columns.stream().filter(column
                -> (column.getKind() != SortColumn.Data && column.getKind() != SortColumn.ArrayValue) || column.pinned
                || getTableState().getNode().getVisibleKeys().contains(column.getPath().toKey(null))).collect(Collectors.toList());

        columns.removeAll(pinnedColumns);
        // Pinned columns go first
        columns.addAll(0, pinnedColumns);

        // The default view gets a leading row marker only when nothing else is pinned.
        if (getTableState().getNode().isDefaultView() && pinnedColumns.isEmpty()) {
            /*
             * Add a row marker for default view
             */
            columns.add(0, createRootColumn());
        }
        return columns;
    }

    protected Column createRootColumn() {
        return new RowNumberColumn(this, getTableState(), DocumentRef.empty(), DocumentRef.empty());
    }

    protected Column createIndexColumn() {
        return new IndexColumn(this, getTableState(), DocumentRef.empty(), DocumentRef.leaf("[Index]", null));
    }

    /**
     * False only for a DocumentSet source viewed at a path that is not nested.
     */
    private boolean hasDocumentRoot() {
        return !(getTableState().getSource() instanceof DocumentSet) || getTableState().getPath().isNested();
    }

    protected Column createColumn(DocumentRef path, DocumentRef parentColumnPath) {
        // A column counts as an array column when the table's element type is ARRAY or when the
        // path's parent segment is typed ARRAY.
        boolean isArrayColumn = getTableState().findElementType().map(elementType -> elementType == FieldType.ARRAY).orElse(false) || (path.isNested() && path.getParentPath().getType() == FieldType.ARRAY);
        boolean atDocumentRoot = path.equals(DocumentRef.root());

        return new ValueColumn(this, getTableState(), path, parentColumnPath, atDocumentRoot, isArrayColumn);
    }

    /**
     * Creates the columns for the values found at the given path in the rows, flattened in tree order.
     */
    protected List<Column> buildChildColumns(DocumentRef path, DocumentRef dataPath, Collection<TableRow> rows) {
        List<Column> childColumns = new ArrayList();
        List<Column> current = new ArrayList();
        java.util.Optional<FieldType> elementType = getTableState().findElementType();
        // Resolves the path in every row, starting from the record when the path is under root.
        // Missing values and values whose type differs from the table's element type are dropped
        // before columns are collected.
        List<DocumentField2> children = rows.parallelStream().map(row -> {
            DocumentField2 baseValue = row.getField();

            if (path.isUnder(DocumentRef.root())) {
                baseValue = baseValue.getRecord();
            }
            DocumentField2 value = resolvePath(path, baseValue);

            if (Objects.nonNull(value)) {
                if (elementType.map(filterType -> value.getType() != filterType).orElse(false)) {
                    return null;
                }
                return value;
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());

        collectColumns(current, path, dataPath, children);

        flattenColumns(childColumns, current);
        return childColumns;
    }

    /**
     * Appends each column before its children, giving a depth-first, parent-first order.
     */
    private void flattenColumns(List<Column> columnList, List<Column> columns) {
        for (Column column : columns) {
            columnList.add(column);
            flattenColumns(columnList, column.getChildren());
        }
    }

    private void collectColumns(List<Column> childColumns, DocumentRef path, DocumentRef dataPath, List<DocumentField2> children) {
        Map<String, Column> columnMap = new HashMap();

        // Produces one column per distinct child name across all values. For example, values with
        // children {a,b} and {a,c} give columns a, b and c. A repeated name returns null and is
        // filtered out.
        List<Column> dataColumns = children.stream().flatMap(value -> ((List<DocumentField2>) value.getChildren()).parallelStream().map(child -> {
            DocumentRef keyPath = DocumentRef.append(path, child.getName());
            DocumentRef childDataPath = DocumentRef.append(dataPath, child.getName());

            if (keyPath.equals(DocumentRef.root())) {
                // Skip the root path itself
                return null;
            }
            Column column = columnMap.get(child.getName());

            if (Objects.isNull(column)) {
                Column keyColumn = createColumn(keyPath, childDataPath);
                // Only the first column registered for a name is kept
                Column mappedColumn = columnMap.computeIfAbsent(child.getName(), k -> keyColumn);
                if (mappedColumn == keyColumn) {
                    return mappedColumn;
                }
            }
            return null;
        }).filter(Objects::nonNull)).collect(Collectors.toList());

        childColumns.addAll(dataColumns);
        dataColumns.parallelStream().forEach(dataColumn -> {
            if (dataColumn.hasChildren()) {
                // For each column with children, gathers the child of that name from every parent
                // value and recurses. The sub-columns are attached to that column, not to the flat
                // list.
                List<DocumentField2> subChildren = children.parallelStream().map(value -> value.findChild(dataColumn.getPath().getName())).filter(subValue -> Objects.nonNull(subValue)).collect(Collectors.toList());
                List<Column> subChildColumns = new ArrayList();

                collectColumns(subChildColumns, dataColumn.getPath(), dataColumn.getElementPath(), subChildren);

                dataColumn.getChildren().addAll(subChildColumns);
            }
        });
    }

    /**
     * The root column always comes first. Its children are added only when the table state has no
     * id column of its own and the root reports children.
     */
    protected List<Column> buildIdColumns(Collection<TableRow> rows) {
        List<Column> childColumns = new ArrayList();
        Column root = createColumn(DocumentRef.root(), DocumentRef.root());

        childColumns.add(root);
        if (!getTableState().hasIdColumn() && root.hasChildren()) {
            childColumns.addAll(buildChildColumns(root.path, DocumentRef.root(), rows));
        }
        if (hasDocumentRoot()) {
            // Update data columns to include the index for the path segment
            for (Column column : childColumns) {
                DocumentRef dataPath = column.getElementPath();

                if (dataPath.isUnder(DocumentRef.root())) {
                    // When a document root applies, the leading segment of each data path under
                    // root is replaced by DocumentRef.indexRoot(), and subPath(dataPath, 1) is
                    // kept for the rest.
                    column.setElementPath(DocumentRef.concat(DocumentRef.indexRoot(), DocumentRef.subPath(dataPath, 1)));
                }
            }
        }
        for (Column column : childColumns) {
            // Mark all of the "_id" columns as key columns
            column.setKey(true);
        }
        return childColumns;
    }

    /**
     * Walks one segment at a time, by child name in a FieldList and by element name in an
     * ArrayField; any other value ends the walk with null. A typed segment must match: a FieldList
     * only for DOCUMENT or OBJECT, an ArrayField only for ARRAY_DOCUMENT or ARRAY. An untyped
     * segment accepts either. An empty path returns the input unchanged.
     */
    private static DocumentField2 resolvePath(DocumentRef path, DocumentField2 value) {
        DocumentField2 current = value;

        for (int index = 0; index < path.getElements().size(); index++) {
            PathElement element = path.getElements().get(index);
            FieldType elementType = element.getFieldType().orElse(null);

            if (current instanceof FieldList) {
                current = current.findChild(element.getName());
            } else if (current instanceof ArrayField) {
                current = ((ArrayField) current).getElementByName(element.getName());
            } else {
                current = null;
            }
            if (Objects.isNull(current)) {
                break;
            }
            if (((current instanceof FieldList) && Objects.nonNull(elementType) && elementType != FieldType.DOCUMENT && elementType != FieldType.OBJECT)) {
                current = null;
                break;
            }
            if (((current instanceof ArrayField) && Objects.nonNull(elementType) && elementType != FieldType.ARRAY_DOCUMENT && elementType != FieldType.ARRAY)) {
                current = null;
                break;
            }
        }
        return current;
    }
}
