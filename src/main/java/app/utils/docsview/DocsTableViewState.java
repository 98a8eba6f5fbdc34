/*
 * Holds a document table's view settings and saves them as XML through XStream: the sort mode, and
 * for each column its width, visibility, position and per-level expand flags. Columns are keyed by
 * their DocField wrapped in ObjectValue. Each per-column accessor creates a default ColumnState on
 * first use, and level lookups add a LevelState under the data source's path, so reads also grow
 * the maps. A state still counts as empty while those entries keep their defaults. Copies go
 * through an XML round trip, so they share no objects with the original.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import t3.utils.swt.WidgetUtils;
import app.utils.docsview.tableview.DocField;
import app.utils.docsview.tableview.TableDataSource;

public final class DocsTableViewState implements XmlPersistable {

    /**
     * Width given to new columns and restored by resetColumnWidths; transient, so it is not
     * written to XML.
     */
    public final transient int defaultColumnWidth;
    public final transient int defaultIndent;
    public SortMode viewType;
    final ConcurrentHashMap<ObjectValue, ColumnState> columnStates;

    public DocsTableViewState(int columnWidth, int treeIndent) {
        viewType = null;
        columnStates = new ConcurrentHashMap<>();
        defaultColumnWidth = columnWidth;
        defaultIndent = treeIndent;
    }

    public DocsTableViewState() {
        // Defaults are 125 and 10 pixels at standard DPI, scaled by WidgetUtils to the screen's
        // density.
        this(WidgetUtils.scaleByDpi(125), WidgetUtils.scaleByDpi(10));
    }

    /** The XStream the state is written with; it knows the state's own converter. */
    private static final XStream XSTREAM = createXStream();

    private static XStream createXStream() {
        XStream xstream = t3.utils.XStreamProvider.create();
        registerConverters(xstream);
        return xstream;
    }

    /**
     * Public so other XStream instances can read and write this state; the alias makes the XML
     * element name DocsTableViewState instead of the full class name.
     */
    public static void registerConverters(final XStream xstream) {
        xstream.registerConverter(new PropertyStore());
        xstream.aliasType("DocsTableViewState",
                DocsTableViewState.class);
    }

    public void setViewType(SortMode type) {
        viewType = type;
    }

    public SortMode getViewType() {
        return viewType;
    }

    public void resetColumnWidths() {
        for (final ColumnState columnState : columnStates.values()) {
            columnState.width = defaultColumnWidth;
        }
    }

    public void showAllColumns() {
        for (final ColumnState columnState : columnStates.values()) {
            columnState.isHidden = false;
        }
    }

    /**
     * A saved width of 0 becomes defaultColumnWidth, for example 125 at standard DPI, so a
     * collapsed column shows again; hidden flags are untouched.
     */
    public void fixZeroWidths() {
        for (final ColumnState state : columnStates.values()) {
            if (state.width == 0) {
                state.width = defaultColumnWidth;
            }
        }
    }

    /**
     * Any parse or cast failure yields a fresh default state instead of an exception, so
     * unreadable XML drops all saved settings.
     */
    public static DocsTableViewState fromXml(final String xml) {
        try {
            return (DocsTableViewState) XSTREAM.fromXML(xml);
        } catch (Exception ignored) {
            return new DocsTableViewState();
        }
    }

    public String toXml() {
        return XSTREAM.toXML(this);
    }

    /**
     * Default entries created by earlier reads do not make the state non-empty.
     */
    public boolean isEmpty() {
        return viewType == null && columnStates.values().stream().allMatch(ColumnState::isDefault);
    }

    public void clear() {
        viewType = null;
        columnStates.clear();
    }

    public DocsTableViewState copy() {
        return DocsTableViewState.fromXml(toXml());
    }

    /**
     * The compute call returns the existing LevelState or atomically stores a new one, the same as
     * computeIfAbsent.
     */
    private LevelState getLevelState(TableDataSource dataSource, DocField column) {
        return getColumnState(column)
                .levelStates.compute(dataSource.getPath(),
                        (path, levelState) -> levelState != null ? levelState : new LevelState());
    }

    private ColumnState getColumnState(DocField column) {
        return columnStates.compute(new ObjectValue(column),
                (c, columnState) -> columnState != null ? columnState : new ColumnState(defaultColumnWidth));
    }

    /**
     * Get column width
     */
    public int getColumnWidth(DocField column) {
        return getColumnState(column).width;
    }

    /**
     * Set width for given column
     */
    public void setColumnWidth(DocField column, int width) {
        getColumnState(column).width = width;
    }

    /**
     * Return true if column hidden
     */
    public boolean isColumnHidden(DocField column) {
        return getColumnState(column).isHidden;
    }

    /**
     * Show column for given path
     */
    public void showColumn(DocField path) {
        getColumnState(path).isHidden = false;
    }

    /**
     * Hide column for given path
     */
    public void hideColumn(DocField path) {
        getColumnState(path).isHidden = true;
    }

    /**
     * Sets every stored flag to false, not null, so those levels stop following AppSettings and no
     * longer count as default.
     */
    public void resetExpandEmbedded() {
        for (final ColumnState columnState : columnStates.values()) {
            for (final LevelState level : columnState.levelStates.values()) {
                level.expandEmbeddedFields = false;
            }
        }
    }

    public void setExpandEmbeddedFields(final TableDataSource dataSource, final DocField fieldPath,
                                        final boolean expandEmbedded) {
        getLevelState(dataSource, fieldPath).expandEmbeddedFields = expandEmbedded;
    }

    /**
     * Falls back to AppSettings while the level has no explicit flag, and creates that level's
     * entry on the way.
     */
    public boolean getExpandEmbeddedFields2(final TableDataSource dataSource, final DocField fieldPath) {
        return getLevelState(dataSource, fieldPath)
                .getExpandEmbeddedFields();
    }

    /**
     * A column whose path string is missing from columnIndexes gets null, which clears its stored
     * position; values must be Integer, or the cast throws ClassCastException.
     */
    public void setColumnIndexes(Map columnIndexes) {
        columnStates.forEach((path, columnState) -> {
            Integer index = (Integer) columnIndexes.getOrDefault(path.path.getPathString(null), null);
            columnState.columnIndex = index;
        });
    }

    /**
     * Only columns with a position are exported, keyed by path string; if two columns share a path
     * string, the first entry met wins.
     */
    public Map getColumnIndexes() {
        return columnStates.entrySet().stream().filter(e -> e.getValue().columnIndex != null).collect(
                Collectors.toMap(e -> e.getKey().path.getPathString(null), e -> e.getValue().columnIndex, (a, b) -> a));
    }
}
