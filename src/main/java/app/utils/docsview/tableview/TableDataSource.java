/*
 * Holds one level of a drill-down table over documents: a source object (a document set, an array
 * or a node inside them), a view config, an optional parent level, and the rows and columns that a
 * TableHost builds from them. Navigation (withColumn, withDocPath, withNodeAndReplay) creates
 * child levels linked through the parent, each with a replay function that repeats the same step
 * on another parent. replayFrom walks a chain from its root and applies each replay plus withNode,
 * which is how fromDocumentWithParent and reload rebuild the navigation stack over fresh data.
 * Cursor and layout live in the host; restoreSelection carries the cursor forward, and applyState
 * pushes host state into the config.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocumentRef;
import app.utils.docsview.FilterQuery;
import app.utils.docsview.PathElement;
import app.utils.document.ArrayDocument;
import app.utils.document.ArrayField;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentSet;
import app.utils.document.FieldList;
import app.utils.document.FieldType;
import t3.utils.gui.BreadcrumbItem;
import app.utils.uuid.DocumentSerializer;

/**
 * Represents the data and selection for the columns in a documents view. A
 * document view is composed of a list of columns and one or multiple rows,
 * and the node (document, field or array) that they represent.
 *
 * Derived instances are created with the methods starting with "with", like
 * {@link #withNode(TableViewConfig)}.
 */
public final class TableDataSource {

    /**
     * Rows keyed by the document field they wrap, in row order, since keyedCollector gathers into
     * a LinkedHashMap; findDataColumn looks rows up here and getNodes hands the values to derived
     * levels.
     */
    private final ImmutableMap keyedNodes;
    private final ImmutableList<DocField> columns;
    private final TableHost tree;
    private final Object sourceObject;
    /**
     * Empty only for root levels; getRoot, getPathNodes, hasIdColumn and replayFrom all walk this
     * link upward.
     */
    private final Optional parent;
    private final PathElement column;
    private final FieldType fieldType;
    private final String name;
    private final boolean isArray;
    private final FieldType elementType;
    /**
     * Given a new parent level, reproduces the step that created this level; null exactly when
     * there is no parent, as the constructor enforces.
     */
    private final Function replayAction;
    /**
     * Derived once in the constructor from the column info and the parent's path.
     */
    private final DocumentRef path;
    private final TableViewConfig node;
    /**
     * Used by findDataColumn to compare the record values of rows and fields.
     */
    private final DocumentSerializer pathHelper = new DocumentSerializer();

    private TableDataSource(
            final TableViewConfig node,
            final Object sourceObject,
            final TableDataSource parent,
            final Collection collection,
            final PathElement column,
            final FieldType fieldType,
            final String name,
            final boolean isArray,
            final FieldType elementType,
            final Function replayAction) {
        // Roots (fromDocument, fromArray) pass neither a parent nor a replay action; every derived
        // level passes both, so replayFrom can treat a null action as "root, apply config only".
        if ((parent == null) != (replayAction == null)) {
            throw new IllegalArgumentException("A replay action can be not null "
                    + "exactly iff the parent is not null.");
        }
        this.node = node;
        this.sourceObject = sourceObject;
        this.parent = Optional.ofNullable(parent);
        this.column = column;
        this.fieldType = fieldType;
        this.name = name;
        this.isArray = isArray;
        this.elementType = elementType;
        this.replayAction = replayAction;
        // Without column info the path is inherited when the parent shares this source (the
        // container branch of withDocPath), or empty for a new source or a root. With column info
        // it is the parent's path plus one element, so a column needs a parent or getPath on null
        // throws.
        if (getColumnInfo() == null) {
            if (parent != null && parent.sourceObject == getSource()) {
                this.path = parent.getPath();
            } else {
                this.path = DocumentRef.empty();
            }
        } else {
            this.path = DocumentRef.append(parent.getPath(), getColumnInfo()
                    .getName(), getColumnInfo().getFieldType()
                    .orElse(null));
        }
        // These checks run after the fields are assigned, because getSource and getNode read them.
        Preconditions.checkNotNull(getSource());
        Preconditions.checkNotNull(getNode().getSourceType());
        Preconditions.checkNotNull(getNode().getRootFlags());
        // The host receives this instance before columns is set, so a createLayout call here sees
        // a null columns field and falls back to its default width.
        TableHost tree = new TableHost(
                this,
                collection,
                getNode().getUtilsOverride().orElse(createLayout())
        );
        // Columns and rows are copied from the host only after these two calls have run on it.
        StageNode.install(tree);
        ScopedPropertyStore.apply(tree, node.getColumnName());
        this.columns = ImmutableList.<DocField>copyOf(tree.getColumns());
        // keyedCollector throws if two rows wrap the same field.
        this.keyedNodes = ImmutableMap
                .copyOf((Map) tree.getRows().stream().collect(keyedCollector()));
        this.tree = tree;
    }

    /**
     * Keys each row by its field and keeps insertion order; a second row with an already seen
     * field throws an IllegalStateException whose message shows the first row.
     */
    private static Collector keyedCollector() {
        return Collectors.toMap(row -> ((TableRow) row).getField(),
                row -> row,
                (left, right) -> {
                    throw new IllegalStateException(String.format("Duplicate "
                            + "key %s", left));
                },
                LinkedHashMap::new);
    }

    /**
     * Prefers the array that the given column yields for the first row. Otherwise falls back to
     * the source itself when it is an ArrayField and the element type is not ARRAY, an absent
     * element type counting as not ARRAY. A null column or an empty row list goes straight to the
     * fallback; a container level whose element type is ARRAY returns null.
     */
    public ArrayField findValueObject(DocField pathValue, List rawRows) {
        final List rows = rawRows;
        final TableRow row = (TableRow) rows.stream().findFirst().orElse(null);
        if (row != null) {
            final ArrayField arrayField = (ArrayField) Optional.ofNullable(pathValue)
                    .flatMap(value -> value.getArrayFor(row))
                    .orElse(null);
            if (arrayField != null) {
                return arrayField;
            }
        }
        return (Boolean) findElementType().map(value -> value != FieldType.ARRAY).orElse(true)
                ? sourceObject instanceof ArrayField ? (ArrayField) sourceObject : null
                : null;
    }

    /**
     * Answers whether the cell can take a value. A missing or NULL-typed cell needs the add-new
     * option and a fallback type, then asks the serializer about an empty name with that type; a
     * present cell needs the edit option and is checked by its own name and type. A null row
     * returns false before any options are built.
     */
    public boolean isValueAvailable(DocField column, final TableRow row) {
        if (row == null) {
            return false;
        }
        final DocumentNode field = (DocumentNode) column.getField(row).orElse(null);
        FilterQuery options = createRowSet(column, Lists.newArrayList(row));
        DocumentSerializer pathHelper = new DocumentSerializer();
        if (field == null || field.getType() == FieldType.NULL) {
            final FieldType fallbackType = column.getFallbackType();
            if (!options.hasAddNewValue()) {
                return false;
            }
            if (fallbackType == null) {
                return false;
            }
            return pathHelper.accepts("", fallbackType);
        }
        if (!options.hasEditValue()) {
            return false;
        }
        return pathHelper.accepts(field.getName(), field.getType());
    }

    /**
     * Options for one column over the given rows, built with the config's view state and the array
     * found by findValueObject for the same column and rows.
     */
    public FilterQuery createRowSet(DocField column, List rows) {
        return new ColumnOptionsFactory().createColumnOptions(this,
                column,
                rows,
                getNode().getViewState(),
                findValueObject(column, rows));
    }

    /**
     * For breadcrumbs with texts A and B this gives "T3DataSource{path=A>B>, source=" plus the
     * root's source and "}".
     */
    @Override
    public String toString() {
        StringBuilder _parts = new StringBuilder();
        _parts.append("T3DataSource{path=");
        _parts.append(describePath());
        _parts.append(", source=");
        _parts.append(getRoot().getSource());
        _parts.append("}");
        return _parts.toString();
    }

    /**
     * Climbs from the field until it reaches this level's source or runs out of parents; parent
     * then holds the node just below the source on that chain, which is the one most likely to key
     * a row. If field is the source itself the loop does not run, parent stays null and the lookup
     * falls back to topMost.
     */
    public TableRow findDataColumn(DocumentNode field) {
        if (field == null) {
            return null;
        }
        DocumentNode topMost = field;
        DocumentNode parent = null;
        while (null != topMost && topMost != sourceObject) {
            parent = topMost;
            topMost = topMost.getParent();
        }
        final TableRow byParent = (TableRow) keyedNodes.getOrDefault(parent, (TableRow) keyedNodes
                .getOrDefault(topMost, null));
        if (byParent != null) {
            return byParent;
        }
        // A field with no parent cannot be found by identity, so the row is matched by the value
        // extracted from its record; the first equal row wins.
        if (field.getParent() == null) {
            return (TableRow) keyedNodes
                    .values()
                    .stream()
                    .filter(row -> Objects.equals(((TableRow) row).getField().extractFromRecord(pathHelper),
                            field.extractFromRecord(pathHelper)))
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    /**
     * Follows parent links to the level that has none; returns this for a root.
     */
    public TableDataSource getRoot() {
        TableDataSource root = this;
        TableDataSource current = this;
        while (current != null) {
            root = current;
            current = (TableDataSource) current.getParent().orElse(null);
        }
        return root;
    }

    public Object getSourceObject() {
        return sourceObject;
    }

    /**
     * The column whose name equals the config's column name, if any.
     */
    public Optional<DocField> findIdColumn() {
        return columns.stream().filter(field -> Objects.equals(((DocField) field).getName(),
                getNode().getColumnName())).findFirst();
    }

    public TableUtils getTreeState() {
        return tree.getUtils();
    }

    public boolean hasParent() {
        return getParent().isPresent();
    }

    /**
     * Only ARRAY and OBJECT nodes count as containers; null gives false.
     */
    public boolean isContainer(DocumentNode field) {
        if (field == null) {
            return false;
        }
        switch (field.getType()) {
            case ARRAY:
            case OBJECT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets the host's state and then copies the host state into the config. The config object is
     * changed in place, and withNode or withCurrentNode can give the same config to another level,
     * which then sees the change.
     */
    public void applyState(TableUtils state) {
        Preconditions.checkNotNull(state);
        tree.setUtils(state);
        getNode().setHostState(tree.getHostState());
    }

    public TableDataSource applyFieldType(DocField column,
            FieldType fieldType) {
        return withFieldType(this, column, fieldType);
    }

    @Deprecated
    TableDataSource withPathValue(DocumentRef pathValue) {
        return withDocPath(this, pathValue);
    }

    /**
     * Finds the row holding doc, then the column whose cell for that row is doc itself by
     * identity, and navigates into it through withColumn. Returns this unchanged when either
     * lookup fails.
     */
    public TableDataSource selectColumn(DocumentNode doc) {
        final TableRow dataSelection = findDataColumn(doc);
        final DocField selected = dataSelection == null ? null : (DocField) getColumns().stream()
                .filter(column2 -> ((DocField) column2).getField(dataSelection).orElse(null) == doc)
                .findFirst()
                .orElse(null);
        return selected == null ? this : withColumn(this,
                dataSelection,
                selected);
    }

    public Optional getParent() {
        return parent;
    }

    public ImmutableCollection<DocField> getColumns() {
        return columns;
    }

    public ImmutableCollection getNodes() {
        return keyedNodes.values();
    }

    public Optional<DocField> findColumn(String name) {
        return columns.stream().filter(column2 -> ((DocField) column2).getName().equals(name)).findFirst();
    }

    public Object getSource() {
        return sourceObject;
    }

    public PathElement getColumnInfo() {
        return column;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean isArrayChild() {
        return isArray;
    }

    /**
     * Present only for levels made by the container branch of withDocPath, which sets it to the
     * leaf type.
     */
    public Optional<FieldType> findElementType() {
        return Optional.ofNullable(elementType);
    }

    public Function getReplayAction() {
        return replayAction;
    }

    /**
     * Rebuilds this level with its current config, rerunning the host over the current row set.
     */
    public TableDataSource withCurrentNode() {
        return withNode(node);
    }

    /**
     * Keeps source, parent, column info and replay action, but takes rows from the host's current
     * row set, then maps the cursor onto the new columns.
     */
    public TableDataSource withNode(TableViewConfig doc) {
        final TableDataSource result = new TableDataSource(
                doc,
                sourceObject,
                (TableDataSource) parent.orElse(null),
                tree.getRowSet(),
                column,
                fieldType,
                name,
                isArray,
                elementType,
                replayAction
        );
        restoreSelection(result);
        return result;
    }

    /**
     * The cursor is a column index. The new index is that of the first column in result with the
     * same kind and path; if none matches, the old index is kept, then clamped to result's last
     * column. Example: cursor 5, no match, result with 3 columns gives min(2, 5) = 2. A negative
     * cursor changes nothing, and a cursor past this level's columns makes columns.get throw into
     * the catch.
     */
    public void restoreSelection(TableDataSource result) {
        try {
            final int cursor = getTreeState().getCursor();
            if (cursor >= 0) {
                final DocField oldSelection = (DocField) columns.get(cursor);
                int newPosition = cursor;
                if (oldSelection != null) {
                    int newSelection = Iterables.indexOf(result.columns,
                            column -> ((DocField) column).getKind().equals(oldSelection.getKind())
                            && ((DocField) column).getPath().equals(oldSelection.getPath()));
                    newPosition = newSelection < 0 ? cursor : newSelection;
                    newPosition = Math.min(result.columns.size() - 1, newPosition);
                }
                result.applyState(result.getTreeState()
                        .withCursor(newPosition));
                return;
            }
        } catch (Exception iobe) {
            // the selection is only restored on a best-effort basis
        }
    }

    /**
     * The column must be a Column, otherwise the cast throws. Its path is passed to
     * DocumentRef.take with this level's path size, given the new type and navigated to through
     * withDocPath.
     */
    public static TableDataSource withFieldType(
            TableDataSource state,
            DocField column,
            final FieldType newType) {
        final Column refinedColumn = (Column) column;
        return withDocPath(state,
                DocumentRef.take(refinedColumn.path, state.getPath()
                        .size())
                        .withType(newType));
    }

    /**
     * Each breadcrumb's text followed by ">", with "null" for a missing text; texts A and B give
     * "A>B>".
     */
    public String describePath() {
        final StringBuilder result = new StringBuilder();
        for (BreadcrumbItem path : (List<BreadcrumbItem>) getPathNodes()) {
            if (path.getText() != null) {
                result.append(path.getText());
            } else {
                result.append("null");
            }
            result.append(">");
        }
        return result.toString();
    }

    /**
     * Builds the breadcrumb list for a column: this level's path nodes plus one ColumnNode per
     * path element still to show. A nested column with no _id level first gets its leading element
     * replaced by an id element, "_id" at the root and "{Document id}" deeper, or gains it when
     * the path is empty.
     */
    public List buildColumns(DocField column) {
        final List result = new ArrayList<>();
        if (column != null) {
            int skip = 0;
            final List columns2;
            if (column.isNested() && !hasIdColumn()) {
                result.addAll(getPathNodes());
                columns2 = column.getPath().getElements();
                final PathElement idColumn = new PathElement(getRoot() == this ? "_id" : "{Document id}", null);
                if (columns2.isEmpty()) {
                    columns2.add(idColumn);
                } else {
                    columns2.set(0, idColumn);
                }
            } else {
                // skip counts this level and each ancestor sharing its source, so at least 1 here;
                // elements from index skip - 1 on are added. Example: this level and its parent
                // share a source and the grandparent does not, so skip is 2 and element 0 is left
                // out.
                TableDataSource parent = this;
                while (parent != null && parent.sourceObject == sourceObject) {
                    skip++;
                    parent = (TableDataSource) parent.getParent().orElse(null);
                }
                result.addAll(getPathNodes());
                columns2 = column.getPath().getElements();
            }
            final AtomicBoolean isRootResultColumn = new AtomicBoolean(true);
            for (int i = Math.max(0, skip - 1); i < columns2.size(); ++i) {
                final PathElement path = (PathElement) columns2.get(i);
                result.add(new ColumnNode(this, path));
                isRootResultColumn.set(false);
            }
        } else {
            result.addAll(getPathNodes());
        }
        return result;
    }

    /**
     * Root first; each Command is given this level together with the ancestor it represents.
     */
    public List getPathNodes() {
        final List result = new ArrayList<>();
        TableDataSource data = this;
        while (data != null) {
            result.add(0, new Command(this, data));
            data = (TableDataSource) data.getParent().orElse(null);
        }
        return result;
    }

    /**
     * Leaves data unchanged when the ref is empty and its type matches the current path's type.
     */
    private static TableDataSource withDocPath(TableDataSource data,
            DocumentRef pathValue) {
        TableDataSource result = data;
        if (!pathValue.isEmpty() || pathValue.getType() != data.getPath().getType()) {
            // A nested ref becomes a chain of child levels, one per element, each over the same
            // source and the starting level's rows. Each child's replay repeats only its own
            // one-element step, so replayFrom rebuilds the chain step by step; the constructor
            // appends each element to the parent's path.
            if (pathValue.isNested()) {
                final AtomicReference<TableDataSource> value = new AtomicReference<>(result);
                pathValue.getElements().forEach(elem -> {
                    final Function replay = (Function) parent -> withDocPath((TableDataSource) parent,
                        DocumentRef.append(DocumentRef.empty(), elem.getName(), elem.getFieldType()
                                .orElse(null)));
                    final TableDataSource nextPath = new TableDataSource(
                            value.get().node.toBuilder().build(),
                            data.sourceObject,
                            value.get(),
                            data.getNodes(),
                            elem,
                            elem.getFieldType().orElse(null),
                            elem.getName(),
                            false,
                            null,
                            replay
                    );
                    nextPath.applyState(nextPath.defaultLayout());
                    value.set(nextPath);
                });
                result = value.get();
            } else {
                // A single ARRAY or OBJECT leaf adds one child with no column info over the same
                // source, so it inherits the parent's path and records the leaf type as its
                // element type. Any other leaf type returns data unchanged.
                final Function replay = (Function) parent
                        -> withDocPath((TableDataSource) parent, pathValue);
                switch (pathValue.getLeafType()) {
                    case ARRAY:
                    case OBJECT:
                        final TableDataSource nextPath = new TableDataSource(
                                result.node.toBuilder().build(),
                                result.sourceObject,
                                result,
                                data.getNodes(),
                                null,
                                pathValue.getLeafType(),
                                pathValue.getLeafType() == FieldType.OBJECT ? "element objects (\"$\")" : "element arrays (\"$\")",
                                false,
                                pathValue.getLeafType(),
                                replay
                        );
                        nextPath.applyState(nextPath.defaultLayout());
                        return nextPath;
                }
            }
        }
        return result;
    }

    /**
     * A root gets a fresh layout; a child gets a fresh layout merged with a copy of its parent's
     * state.
     */
    private TableUtils defaultLayout() {
        if (!getParent().isPresent()) {
            return createLayout();
        } else {
            return createLayout()
                    .merge(((TableDataSource) getParent().get()).getTreeState().getUtilsCopy());
        }
    }

    /**
     * The second argument is the index of the first data column that is not nested; if the first
     * such column sits at index 3, it is 3. Without one, or while columns is still null during
     * construction, it is 2 for a non-flat array root and 1 otherwise.
     */
    private TableUtils createLayout() {
        int firstWidth = isArrayRoot() && !getNode().isFlat() ? 2 : 1;
        firstWidth = columns != null ? (Integer) columns.stream()
                .filter(column -> ((DocField) column).getKind().isDataColumn() && !((DocField) column).isNested())
                .findFirst()
                .map(column -> columns.indexOf(column))
                .orElse(firstWidth) : firstWidth;
        return isArrayRoot()
                ? new TableUtils(Lists.newArrayList(0), firstWidth)
                : new TableUtils(Lists.newArrayList(0), firstWidth);
    }

    public boolean isArrayRoot() {
        return sourceObject instanceof ArrayField;
    }

    /**
     * True as soon as any level up to the root has a source that is not a DocumentSet, so false
     * only when every level wraps a document set.
     */
    public boolean isInsideDocument() {
        TableDataSource current = this;
        while (current != null) {
            if (!(current.sourceObject instanceof DocumentSet)) {
                return true;
            }
            current = (TableDataSource) current.getParent().orElse(null);
        }
        return false;
    }

    /**
     * Navigates into the cell that column gives for the row; an empty cell leaves result
     * unchanged. When the cell's path from the source resolves, the level first descends through
     * withDocPath along a prefix of it: one element for an array root, otherwise as many elements
     * as this level's path has.
     */
    public static TableDataSource withColumn(TableDataSource result, TableRow dataField, DocField column) {
        DocumentNode field = (DocumentNode) column.getField(dataField).orElse(null);
        if (field == null) {
            return result;
        }
        DocumentRef targetPath = column.getPath();
        TableDataSource docRoot = result;
        final Optional docPath = resolvePath(result.sourceObject, field);
        if (docPath.isPresent()) {
            final DocumentRef docPathValue = (DocumentRef) docPath.get();
            final DocumentRef dataPath = result.isArrayRoot()
                    ? DocumentRef.take(docPathValue, 1)
                    : DocumentRef.take(docPathValue, result.getPath().size());
            result = withDocPath(result, dataPath);
        }
        // Rows built by createElementNodes carry their array position, so they are reselected by
        // index.
        if (dataField instanceof CopyFormat) {
            return withIndex(result, ((CopyFormat) dataField).getIndex(), targetPath);
        }
        // Other rows are reselected by record value only when exactly one row has it; the counter
        // is atomic because the stream is parallel, and collecting the stream makes it run.
        // Example: two rows with equal values give a count of 2, so the exact node is bound
        // instead.
        final Object bindingValue = field.extractFromRecord(new DocumentSerializer());
        final AtomicInteger matchesCount = new AtomicInteger();
        result.getNodes().parallelStream().map(row -> {
            Object value = ((TableRow) row)
                    .getField()
                    .extractFromRecord(new DocumentSerializer());
            if (null != value
                    && null != bindingValue
                    && value.equals(bindingValue)) {
                matchesCount.incrementAndGet();
            }
            return matchesCount;
        }).collect(Collectors.toSet());
        return null == bindingValue || matchesCount.intValue() != 1
                ? withBoundNode(result, field)
                : withValue(result, bindingValue, targetPath);
    }

    /**
     * Finds the first row with an equal record value and takes its cell in the first data column
     * whose path matches. The replay searches by value again, so it finds the matching row in
     * rebuilt data; no match leaves data unchanged.
     */
    private static TableDataSource withValue(TableDataSource data, Object bindingValue, DocumentRef value) {
        final Function replayer = (Function) parent -> withValue(
                (TableDataSource) parent,
                bindingValue,
                value);
        return withNodeAndReplay(
                data,
                (DocumentNode) data.getNodes()
                .parallelStream()
                .filter(row -> Objects.equals(
                        ((TableRow) row).getField().extractFromRecord(new DocumentSerializer()),
                        bindingValue))
                .findFirst()
                .map(node -> findMatchingNode(data, (TableRow) node, value))
                .orElse(null),
                replayer
        );
    }

    /**
     * The replay keeps a reference to this exact node object.
     */
    private static TableDataSource withBoundNode(TableDataSource data, DocumentNode field) {
        return withNodeAndReplay(
                data,
                field,
                (Function) parent -> withBoundNode((TableDataSource) parent, field));
    }

    /**
     * Picks the element row with the given array index and its cell at the matching path; the
     * replay repeats the lookup by index.
     */
    private static TableDataSource withIndex(TableDataSource data, final int index, DocumentRef path) {
        final Function replayer = (Function) parent -> withIndex((TableDataSource) parent, index, path);
        return withNodeAndReplay(
                data,
                (DocumentNode) data.getNodes()
                .parallelStream()
                .filter(CopyFormat.class::isInstance)
                .map(CopyFormat.class::cast)
                .filter(node -> Objects.equals(index, ((CopyFormat) node).getIndex()))
                .findFirst()
                .map(node -> findMatchingNode(data, (CopyFormat) node, path))
                .orElse(null),
                replayer
        );
    }

    /**
     * The first data column whose path matches gives the cell for the row; no such column or an
     * empty cell gives null.
     */
    private static DocumentNode findMatchingNode(TableDataSource data, TableRow node, DocumentRef path) {
        return (DocumentNode) data.getColumns()
                .stream()
                .filter(column -> ((DocField) column).getKind().isDataColumn()
                        && ((DocField) column).getPath().matches(path))
                .findFirst()
                .flatMap(column -> ((DocField) column).getField(node))
                .orElse(null);
    }

    /**
     * Returns data unchanged for a null node and for any node that is neither an ArrayField nor a
     * FieldList. The label starts with "{selected doc} " when every level wraps a document set,
     * and with "{element N} " instead, N being the first element name of the resolved path, when
     * the source is an array and that path is not empty.
     */
    private static TableDataSource withNodeAndReplay(TableDataSource data,
            final DocumentNode boundNode,
            final Function replayer) {
        if (boundNode == null) {
            return data;
        }
        TableDataSource result = data;
        String name = "";
        if (!result.isInsideDocument()) {
            name = "{selected doc} ";
        }
        final Optional thePath = resolvePath(result.sourceObject, boundNode);
        if (thePath.isPresent()
                && result.isArrayRoot()
                && !((DocumentRef) thePath.get()).isEmpty()) {
            name = "{element " + ((DocumentRef) thePath.get())
                    .elementAt(0)
                    .getName() + "} ";
        }
        // An array becomes a child over one row per element, with "element " added when its parent
        // is itself an array, so a label can read "{selected doc} tags (array)". The node is the
        // child's source, so the constructor gives the child an empty path.
        if (boundNode instanceof ArrayField) {
            if (boundNode.getParent() instanceof ArrayField) {
                name += "element ";
            }
            final TableDataSource nextPath = new TableDataSource(
                    result.node.toBuilder().build(),
                    boundNode,
                    result,
                    createElementNodes((ArrayField) boundNode),
                    null,
                    FieldType.ARRAY,
                    name + boundNode.getName() + " (array)",
                    true,
                    null,
                    replayer
            );
            nextPath.applyState(nextPath.createLayout());
            return nextPath;
        } else if (boundNode instanceof FieldList) {
            if (boundNode.getParent() instanceof ArrayField) {
                name += "element ";
            }
            // An object becomes a child with a single row for the node itself.
            final TableDataSource nextPath = new TableDataSource(
                    result.node.toBuilder().build(),
                    boundNode,
                    result,
                    ImmutableList.of(new TableRow(boundNode)),
                    null,
                    FieldType.OBJECT,
                    name + boundNode.getName(),
                    false,
                    null,
                    replayer
            );
            nextPath.applyState(nextPath.createLayout());
            return nextPath;
        }
        return result;
    }

    /**
     * Searches the node's path from its end back for the source and starts just after it; the last
     * entry is left out of the result.
     */
    private static Optional resolvePath(Object sourceObject, final DocumentNode node) {
        final List path = ((DocumentNode) node).getNodePath();
        int startIndex;
        for (startIndex = path.size() - 1; startIndex >= 0; --startIndex) {
            final DocumentNode e = (DocumentNode) path.get(startIndex);
            if (e == sourceObject) {
                ++startIndex;
                break;
            }
        }
        // The loop only ends below zero when the source is not on the node's path. That gives
        // empty when the source is a document set that neither is nor contains the node's record,
        // and otherwise a ref built from the whole path.
        if (startIndex < 0) {
            if (sourceObject != node.getRecord() && sourceObject instanceof DocumentSet && !((DocumentSet) sourceObject).getRecords().contains(node.getRecord())) {
                return Optional.empty();
            } else {
                startIndex = 0;
            }
        }
        DocumentRef result = DocumentRef.empty();
        // Example: entries [rec, address, city] with source rec give a start of 1 and a ref
        // holding only address.
        for (int i = startIndex; i < path.size() - 1; ++i) {
            final DocumentNode c = (DocumentNode) path.get(i);
            result = DocumentRef.append(result, c.getName(), c.getType());
        }
        return Optional.ofNullable(result);
    }

    /**
     * A root over one row per record, named after the set, with no parent and no replay action.
     */
    public static TableDataSource fromDocument(DocumentSet document) {
        return new TableDataSource(
                new TableViewConfig(),
                document,
                null,
                ImmutableList.copyOf((Collection) document.getRecords()
                        .stream()
                        .map(row -> new TableRow(row))
                        .collect(Collectors.toList())),
                null,
                FieldType.DOCUMENT,
                document.getName(),
                false,
                null,
                null
        );
    }

    /**
     * Replays the parent's navigation over the fresh document set, copies the parent's host state
     * and then maps its cursor onto the rebuilt columns.
     */
    public static TableDataSource fromDocumentWithParent(DocumentSet document, TableDataSource parent) {
        TableDataSource result = fromDocument(document);
        if (null != parent) {
            result = result.replayFrom(parent);
            result.applyState(parent.getTreeState());
            parent.restoreSelection(result);
        }
        return result;
    }

    /**
     * Collects the given chain root first and, for each level, applies its replay action (none for
     * the root) and then that level's config through withNode. Example: root, then a child for
     * address, then its element level: the new root gets the old root's config, then the address
     * step and its config, then the element step and its config.
     */
    private TableDataSource replayFrom(TableDataSource viewerParent) {
        final List actions = new ArrayList<>();
        TableDataSource x = viewerParent;
        while (x != null) {
            actions.add(0, x);
            x = (TableDataSource) x.getParent().orElse(null);
        }
        TableDataSource result = this;
        for (final TableDataSource action : (List<TableDataSource>) actions) {
            final TableDataSource oldResult = result;
            if (action.getReplayAction() != null) {
                result = (TableDataSource) action.getReplayAction().apply(result);
            }
            result = result.withNode(action.node);
            if (oldResult == result) {
                return result;
            }
        }
        return result;
    }

    public static TableDataSource fromSource(ArrayDocument source) {
        return fromSourceWithParent(source, null);
    }

    public static TableDataSource fromSourceWithParent(ArrayDocument source, TableDataSource parent) {
        return fromArrayWithParent(source.getElement(), parent);
    }

    /**
     * A root flagged as such in its config, with one indexed row per array element.
     */
    public static TableDataSource fromArray(ArrayField fieldArray) {
        return new TableDataSource(
                new TableViewConfig().setRoot(true),
                fieldArray,
                null,
                createElementNodes(fieldArray),
                null,
                FieldType.ARRAY,
                "Array",
                true,
                null,
                null
        );
    }

    public static TableDataSource fromArrayWithParent(ArrayField fieldArray, TableDataSource parent) {
        TableDataSource result = fromArray(fieldArray);
        if (null != parent) {
            result = result.replayFrom(parent);
        }
        return result;
    }

    /**
     * Each row keeps its element's position, which withIndex later matches on.
     */
    private static ImmutableList createElementNodes(ArrayField array) {
        final List result = new ArrayList<>();
        final List elements = array.getElements();
        for (int i = 0; i < elements.size(); ++i) {
            result.add(new CopyFormat((DocumentNode) elements.get(i), i));
        }
        return ImmutableList.copyOf(result);
    }

    /**
     * Every item must be a DocumentField; a cast failure propagates.
     */
    public static TableDataSource fromCollection(Collection docs) {
        // Every item is added to an empty set, which then becomes a plain document root.
        DocumentSet result = DocumentSet.empty();
        docs.forEach((Consumer<DocumentField>) result::add);
        return fromDocument(result);
    }

    public DocumentRef getPath() {
        return path;
    }

    /**
     * True when some level sitting directly below the root was entered through a column named
     * "_id"; buildColumns uses this to decide whether to add its own id element.
     */
    public boolean hasIdColumn() {
        TableDataSource parent = this;
        while (parent != null) {
            if (parent.getParent().isPresent()
                    && !((TableDataSource) parent.getParent().get()).getParent()
                            .isPresent()
                    && parent.getColumnInfo() != null
                    && Objects.equals(parent.getColumnInfo().getName(),
                            "_id")) {
                return true;
            }
            parent = (TableDataSource) parent.getParent().orElse(null);
        }
        return false;
    }

    /**
     * Rebuilds from the root's source, replaying this level's whole chain; a source that is not a
     * DocumentSet is cast to ArrayField. The cursor is then mapped again from this level's
     * columns.
     */
    public TableDataSource reload() {
        TableDataSource beforeSource = getRoot();
        final TableDataSource result;
        if (beforeSource.getSource() instanceof DocumentSet) {
            result = fromDocumentWithParent((DocumentSet) beforeSource.getSource(), this);
        } else {
            result = fromArrayWithParent((ArrayField) beforeSource.getSource(), this);
        }
        restoreSelection(result);
        return result;
    }

    public TableViewConfig getNode() {
        return node;
    }

    public TableDataSource sortBy(
            SortColumn column,
            SortOrder order) {
        // Sorts by column kind alone, with no column name.
        return withNode(getNode().withSort(column, null, order));
    }

    /**
     * An unknown column name returns this unchanged. After sorting, the cursor is moved to the
     * rebuilt level's column with that name, found by identity among its columns.
     */
    public TableDataSource sortByName(String column,
            SortOrder order) {
        DocField column2 = (DocField) columns.stream().filter(field -> Objects.equals(
                ((DocField) field).getName(),
                column)).findFirst().orElse(null);
        if (column2 == null) {
            return this;
        }
        final TableDataSource result = withNode(getNode().withSort(column2.getKind(), column, order));
        result.findColumn(column)
                .ifPresent(column3 -> result.applyState(result.getTreeState()
                .withCursor(Iterables.indexOf(result.getColumns(), candidate -> candidate == column3))));
        return result;
    }

    public TableDataSource withState(DocsTableViewState state) {
        // Rebuilds this level with the new view state in its config.
        return withNode(getNode().withViewState(state));
    }

    public TableDataSource withColumnSet(HashSet set) {
        // Rebuilds this level with the given column set in its config.
        return withNode(getNode().withColumnSet(set));
    }

}
