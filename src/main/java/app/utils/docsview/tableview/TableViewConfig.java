package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import app.utils.docsview.DocsTableViewState;
import app.utils.document.FieldType;

/**
 * How a table view shows its rows: the sort (column kind, column name and order), the columns kept
 * in front, the saved column state and a few flags. Configs are replaced rather than changed, by
 * the with-methods and the builder; only the selection last shown is recorded in place, so a view
 * rebuilt from the same config gets it back.
 */
public final class TableViewConfig {

    /** Flags of a view; ROOT marks a view whose rows are the elements of an array. */
    public enum Flag {
        ROOT, FLAT, READ_ONLY, DEFAULT_VIEW
    }

    private final EnumSet<Flag> flags;
    private final SortColumn sortColumn;
    private final String columnName;
    private final SortOrder sortOrder;
    private final List<SortField> sortFields;
    private final Set<ColumnSpec> visibleKeys;
    private final DocsTableViewState viewState;
    private TableUtils hostState;

    public TableViewConfig() {
        this(new Builder());
    }

    private TableViewConfig(Builder builder) {
        this.flags = EnumSet.copyOf(builder.flags);
        this.sortColumn = builder.sortColumn;
        this.columnName = builder.columnName;
        this.sortOrder = builder.sortOrder;
        this.sortFields = Collections.unmodifiableList(new ArrayList<>(builder.sortFields));
        this.visibleKeys = Collections.unmodifiableSet(new LinkedHashSet<>(builder.visibleKeys));
        this.viewState = builder.viewState;
    }

    /** Sets the root flag on this config, which must not be shared yet. */
    public TableViewConfig setRoot(boolean root) {
        if (root) {
            flags.add(Flag.ROOT);
        } else {
            flags.remove(Flag.ROOT);
        }
        return this;
    }

    public Set<Flag> getRootFlags() {
        return EnumSet.copyOf(flags);
    }

    /** ARRAY for a view of array elements, DOCUMENT for a view of documents. */
    public FieldType getSourceType() {
        return flags.contains(Flag.ROOT) ? FieldType.ARRAY : FieldType.DOCUMENT;
    }

    public boolean isFlat() {
        return flags.contains(Flag.FLAT);
    }

    public boolean isReadOnly() {
        return flags.contains(Flag.READ_ONLY);
    }

    public boolean isDefaultView() {
        return flags.contains(Flag.DEFAULT_VIEW);
    }

    /** The kind of the column sorted by. */
    public SortColumn getSortColumn() {
        return sortColumn;
    }

    /** The name of the column sorted by; null when the sort is by a marker column or none. */
    public String getColumnName() {
        return columnName;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public List<SortField> getSortFields() {
        return sortFields;
    }

    public Set<ColumnSpec> getVisibleKeys() {
        return visibleKeys;
    }

    public DocsTableViewState getViewState() {
        return viewState;
    }

    /** The selection recorded last; a view built from this config starts with it. */
    public Optional<TableUtils> getUtilsOverride() {
        return Optional.ofNullable(hostState);
    }

    public void setHostState(TableUtils hostState) {
        this.hostState = hostState;
    }

    public TableViewConfig withSort(SortColumn column, String name, SortOrder order) {
        Builder builder = toBuilder();
        builder.sortColumn = column;
        builder.columnName = name;
        builder.sortOrder = order;
        return builder.build();
    }

    public TableViewConfig withColumnSet(HashSet keys) {
        Builder builder = toBuilder();
        builder.visibleKeys = new LinkedHashSet<ColumnSpec>(keys);
        return builder.build();
    }

    public TableViewConfig withViewState(DocsTableViewState state) {
        Builder builder = toBuilder();
        builder.viewState = state;
        return builder.build();
    }

    /** A builder holding this config's settings; the recorded selection is not carried over. */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.flags = EnumSet.copyOf(flags);
        builder.sortColumn = sortColumn;
        builder.columnName = columnName;
        builder.sortOrder = sortOrder;
        builder.sortFields = sortFields;
        builder.visibleKeys = visibleKeys;
        builder.viewState = viewState;
        return builder;
    }

    /** Collects the settings of a new config. */
    public static final class Builder {
        private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
        private SortColumn sortColumn;
        private String columnName;
        private SortOrder sortOrder = SortOrder.Natural;
        private List<SortField> sortFields = Collections.emptyList();
        private Set<ColumnSpec> visibleKeys = Collections.emptySet();
        private DocsTableViewState viewState = new DocsTableViewState();

        public Builder flag(Flag flag, boolean set) {
            if (set) {
                flags.add(flag);
            } else {
                flags.remove(flag);
            }
            return this;
        }

        public Builder sortFields(List<SortField> fields) {
            this.sortFields = fields;
            return this;
        }

        public Builder viewState(DocsTableViewState state) {
            this.viewState = state;
            return this;
        }

        public TableViewConfig build() {
            return new TableViewConfig(this);
        }
    }
}
