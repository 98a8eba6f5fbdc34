package t3.utils.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import com.google.common.collect.ImmutableList;

import app.utils.docsview.tableview.SortOrder;
import app.utils.metadata.CompareOptions;
import t3.utils.properties.ManagedPropertyStore;
import t3.utils.swt.TableState;

/**
 * The SWT table behind a {@link TableApi}: a JFace table viewer whose rows are any objects and
 * whose columns are built from {@link TableColumn2} models (text, width, labels, cell editors,
 * header clicks). Besides row selection it keeps a focus column, moved by clicks and the left and
 * right arrow keys, so a single cell can be addressed. Listeners hear keys, double clicks,
 * selection changes and the row menu.
 */
public class TableContainer implements TableApi {

    final Table table;
    final TableViewer viewer;
    final List<TableListener> listeners = new ArrayList<>();

    private final Composite parent;
    private final List<ColumnHandle> handles = new ArrayList<>();
    private List sourceList = new ArrayList();
    private final Map<Object, Integer> rowIndexes = new IdentityHashMap<>();
    private TableColumn2 focusItem;
    private boolean cellSelection;
    private boolean rowStriping;
    private boolean expandedRows;
    private boolean editable = true;
    private boolean multiSelect;
    private CompareOptions location;
    private ManagedPropertyStore propertyStore;

    private TableContainer(Composite parent, int style, boolean headerVisible, boolean gridLines,
            boolean multiSelect, boolean sortable) {
        this.parent = parent;
        this.multiSelect = multiSelect;
        table = new Table(parent, style | SWT.FULL_SELECTION | SWT.BORDER | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        table.setHeaderVisible(headerVisible);
        table.setLinesVisible(gridLines);
        viewer = new TableViewer(table);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        if (!sortable) {
            viewer.setComparator(null);
        }
        // A cell is edited in place on a double click, so a click only selects.
        TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
                        || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
            }
        }, ColumnViewerEditor.DEFAULT);

        // The focus column moves before the listeners hear the key, so they see the new cell.
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (cellSelection && (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT)) {
                    moveFocus(e.keyCode == SWT.ARROW_LEFT ? -1 : 1);
                }
            }
        });
        table.addKeyListener(new KeyHandler(this));
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                columnAt(new Point(e.x, e.y)).ifPresent(item -> focusItem = item);
            }
        });
        table.addMouseListener(new DoubleClickHandler(this));
        table.addSelectionListener(new TableSelectionHandler(this));
        table.addMenuDetectListener(this::showMenu);
        table.addListener(SWT.MeasureItem, this::measureItem);
    }

    /**
     * @param headerVisible whether the column headers show
     * @param gridLines whether lines separate the cells
     * @param multiSelect whether several rows can be selected
     * @param sortable whether the rows may be ordered by the table itself; otherwise they keep the
     *        order they are given in
     */
    public static TableContainer create(Composite parent, int style, boolean headerVisible, boolean gridLines,
            boolean multiSelect, boolean sortable) {
        return new TableContainer(parent, style, headerVisible, gridLines, multiSelect, sortable);
    }

    public void setLayoutData(Object layoutData) {
        table.setLayoutData(layoutData);
    }

    public void addDragSupport(int operations, Transfer[] transfers, DragSourceListener listener) {
        DragSource source = new DragSource(table, operations == 0 ? DND.DROP_COPY : operations);
        source.setTransfer(transfers);
        source.addDragListener(listener);
    }

    public Table getTable() {
        return table;
    }

    @Override
    public void setItems(List sourceList, List items) {
        this.sourceList = sourceList == null ? new ArrayList() : sourceList;
        rowIndexes.clear();
        for (int i = 0; i < this.sourceList.size(); i++) {
            rowIndexes.put(this.sourceList.get(i), i);
        }
        table.setRedraw(false);
        try {
            clearItems();
            for (Object item : items) {
                addColumn((TableColumn2) item);
            }
            // Resizes are copied back only once all columns stand: while the next column is made,
            // GTK widens the one before it to fill the table, and that width is no column's own.
            handles.forEach(handle -> handle.widget.addControlListener(new ColumnResizeHandler(this, handle)));
            viewer.setInput(this.sourceList);
        } finally {
            table.setRedraw(true);
        }
        if (focusItem != null && !getItems().contains(focusItem)) {
            focusItem = null;
        }
    }

    private void addColumn(TableColumn2 item) {
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, item.getAlignment());
        org.eclipse.swt.widgets.TableColumn widget = viewerColumn.getColumn();
        widget.setText(item.getText());
        widget.setWidth(item.getWidth());
        widget.setImage(item.getImage());
        widget.setMoveable(true);
        widget.setData(item);
        viewerColumn.setLabelProvider(new CellLabels(item));
        viewerColumn.setEditingSupport(new ColumnEditingSupport(this, viewer, new EditableSupplier(item)));
        widget.addSelectionListener(new ShowMenuHandler(this, item));
        handles.add(new ColumnHandle(item, widget));
    }

    @Override
    public ImmutableList<TableColumn2> getItems() {
        return ImmutableList.copyOf(handles.stream().map(handle -> handle.item).collect(Collectors.toList()));
    }

    @Override
    public int getItemCount() {
        return handles.size();
    }

    @Override
    public Collection<TableColumn2> getItemsByName(String name) {
        return getItems().stream().filter(item -> java.util.Objects.equals(item.getName(), name))
                .collect(Collectors.toList());
    }

    @Override
    public Optional<TableColumn2> getItemAt(int index) {
        return index < 0 || index >= handles.size() ? Optional.empty() : Optional.of(handles.get(index).item);
    }

    /** The column of the SWT column at that creation index. */
    @Override
    public Optional<TableColumn2> findItem(int id) {
        if (id < 0 || id >= table.getColumnCount()) {
            return Optional.empty();
        }
        return Optional.ofNullable((TableColumn2) table.getColumn(id).getData());
    }

    @Override
    public int indexOf(TableColumn2 item) {
        for (int i = 0; i < handles.size(); i++) {
            if (handles.get(i).item == item) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int indexOfValue(Object item) {
        return rowIndexes.getOrDefault(item, -1);
    }

    @Override
    public void removeItem(TableColumn2 item) {
        handles.removeIf(handle -> {
            if (handle.item == item) {
                handle.widget.dispose();
                return true;
            }
            return false;
        });
    }

    @Override
    public void clearItems() {
        handles.forEach(handle -> handle.widget.dispose());
        handles.clear();
    }

    @Override
    public void revealItem(TableColumn2 item) {
        widgetOf(item).ifPresent(table::showColumn);
    }

    @Override
    public TableSelection getContext() {
        return new TableSelection(viewer.getStructuredSelection().toList(), focusItem);
    }

    @Override
    public void setSelection(TableSelection items) {
        List rows = items.toList();
        if (!multiSelect && rows.size() > 1) {
            rows = rows.subList(0, 1);
        }
        viewer.setSelection(new StructuredSelection(rows), true);
        focusItem = items.getFocusItem().orElse(null);
        table.redraw();
    }

    @Override
    public int getSelectionCount() {
        return table.getSelectionCount();
    }

    @Override
    public void select(Object value) {
        int index = indexOfValue(value);
        if (index >= 0) {
            table.select(index);
        }
    }

    @Override
    public void deselect(Object value) {
        int index = indexOfValue(value);
        if (index >= 0) {
            table.deselect(index);
        }
    }

    @Override
    public void selectAll() {
        table.selectAll();
    }

    @Override
    public void clearSelection() {
        table.deselectAll();
    }

    @Override
    public void setShowSelection(boolean userOption) {
        if (userOption) {
            table.showSelection();
        }
    }

    @Override
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** Shows the sort indicator; the rows come already ordered from the caller. */
    @Override
    public void sortBy(TableColumn2 item, SortOrder mode) {
        Optional<org.eclipse.swt.widgets.TableColumn> widget = widgetOf(item);
        if (!widget.isPresent() || mode == null || mode == SortOrder.Natural) {
            table.setSortColumn(null);
            table.setSortDirection(SWT.NONE);
            return;
        }
        table.setSortColumn(widget.get());
        table.setSortDirection(mode == SortOrder.Ascending ? SWT.UP : SWT.DOWN);
    }

    @Override
    public void setComparator(Comparator comparator) {
        viewer.setComparator(comparator == null ? null : new ViewerComparator() {
            @Override
            public int compare(Viewer v, Object left, Object right) {
                return comparator.compare(left, right);
            }
        });
    }

    @Override
    public int[] getColumnOrder() {
        return table.getColumnOrder();
    }

    @Override
    public void setColumnOrder(int[] order) {
        if (order.length == table.getColumnCount()) {
            table.setColumnOrder(order);
        }
    }

    /** The column models follow the order the user dragged the columns into. */
    @Override
    public void reorderColumns() {
        List<ColumnHandle> ordered = new ArrayList<>();
        for (int index : table.getColumnOrder()) {
            org.eclipse.swt.widgets.TableColumn widget = table.getColumn(index);
            handles.stream().filter(handle -> handle.widget == widget).findFirst().ifPresent(ordered::add);
        }
        handles.clear();
        handles.addAll(ordered);
    }

    /** Every column gets the width, but not less than the minimum. */
    @Override
    public void setColumnWidth(int width, int minWidth) {
        for (ColumnHandle handle : handles) {
            handle.widget.setWidth(Math.max(width, minWidth));
        }
    }

    @Override
    public TableState getState() {
        return new TableState(table.getTopIndex(), table.getColumnOrder());
    }

    @Override
    public void setState(TableState state) {
        if (state == null) {
            return;
        }
        setColumnOrder(state.getColumnOrder());
        table.setTopIndex(state.getTopIndex());
    }

    @Override
    public boolean isHeaderVisible() {
        return table.getHeaderVisible();
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        table.setHeaderVisible(visible);
    }

    @Override
    public void setGridEnabled(boolean enabled) {
        table.setLinesVisible(enabled);
    }

    @Override
    public void setEditable(boolean userOption) {
        this.editable = userOption;
    }

    @Override
    public void setEnabled(boolean cond) {
        table.setEnabled(cond);
    }

    @Override
    public boolean setFocus() {
        return table.setFocus();
    }

    @Override
    public void setTopIndex(int i) {
        if (i >= 0) {
            table.setTopIndex(i);
        }
    }

    @Override
    public Font getFont() {
        return table.getFont();
    }

    @Override
    public Composite getParent() {
        return parent;
    }

    @Override
    public void refreshView() {
        viewer.refresh();
    }

    @Override
    public boolean isDisposed() {
        return table.isDisposed();
    }

    @Override
    public void dispose() {
        table.dispose();
    }

    @Override
    public void addListener(TableListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TableListener listener) {
        listeners.remove(listener);
    }

    /** The side of a comparison the table shows; its rows are then coloured by that side. */
    @Override
    public void setLocation(CompareOptions location) {
        this.location = location;
        table.setData("location", location);
    }

    public CompareOptions getLocation() {
        return location;
    }

    /** The store the table's column settings are kept in. */
    @Override
    public void setPropertyStore(ManagedPropertyStore service) {
        this.propertyStore = service;
    }

    public ManagedPropertyStore getPropertyStore() {
        return propertyStore;
    }

    @Override
    public void packColumn(int index) {
        getItemAt(index).flatMap(this::widgetOf).ifPresent(org.eclipse.swt.widgets.TableColumn::pack);
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        table.addFocusListener(listener);
    }

    @Override
    public void setCellSelection(boolean enabled) {
        this.cellSelection = enabled;
    }

    @Override
    public void setRowStriping(boolean enabled) {
        this.rowStriping = enabled;
        viewer.refresh();
    }

    /** Rows grow to show every line of their cells. */
    @Override
    public void expandAll() {
        expandedRows = true;
        viewer.refresh();
    }

    /** Rows show the first line of their cells only. */
    @Override
    public void collapseAll() {
        expandedRows = false;
        viewer.refresh();
    }

    @Override
    public void showSelection() {
        table.showSelection();
        widgetOf(focusItem).ifPresent(table::showColumn);
    }

    /** Every column is sized to its content again. */
    @Override
    public void resetColumnWidths() {
        handles.forEach(handle -> handle.widget.pack());
    }

    private Optional<org.eclipse.swt.widgets.TableColumn> widgetOf(TableColumn2 item) {
        return handles.stream().filter(handle -> handle.item == item).map(handle -> handle.widget).findFirst();
    }

    /** The column under a point of the table, in table coordinates. */
    private Optional<TableColumn2> columnAt(Point point) {
        TableItem row = table.getItem(point);
        for (ColumnHandle handle : handles) {
            int index = table.indexOf(handle.widget);
            Rectangle bounds = row != null ? row.getBounds(index) : null;
            if (bounds != null && bounds.contains(point)) {
                return Optional.of(handle.item);
            }
            if (row == null && point.x >= columnX(handle.widget) && point.x < columnX(handle.widget) + handle.widget.getWidth()) {
                return Optional.of(handle.item);
            }
        }
        return Optional.empty();
    }

    /** The left edge of a column in the table's client area, in display order. */
    private int columnX(org.eclipse.swt.widgets.TableColumn widget) {
        int x = -table.getHorizontalBar().getSelection();
        for (int index : table.getColumnOrder()) {
            org.eclipse.swt.widgets.TableColumn column = table.getColumn(index);
            if (column == widget) {
                return x;
            }
            x += column.getWidth();
        }
        return x;
    }

    private void moveFocus(int step) {
        if (handles.isEmpty()) {
            return;
        }
        int[] order = table.getColumnOrder();
        int current = focusItem == null ? -1
                : Arrays.stream(order).boxed().collect(Collectors.toList()).indexOf(widgetOf(focusItem)
                        .map(table::indexOf).orElse(-1));
        int next = Math.max(0, Math.min(order.length - 1, current + step));
        org.eclipse.swt.widgets.TableColumn widget = table.getColumn(order[next]);
        focusItem = (TableColumn2) widget.getData();
        table.showColumn(widget);
        table.redraw();
    }

    /**
     * A click on the header shows the column's menu: its own actions and, where the column allows
     * it, collapsing it. A click on the rows shows the row menu the listeners fill.
     */
    private void showMenu(MenuDetectEvent event) {
        Point point = table.toControl(event.x, event.y);
        Menu menu = new Menu(table);
        if (table.getHeaderVisible() && point.y >= 0 && point.y < table.getHeaderHeight()) {
            Optional<TableColumn2> item = columnAt(new Point(point.x, point.y));
            if (!item.isPresent() || !(item.get() instanceof TableColumn)) {
                menu.dispose();
                event.doit = false;
                return;
            }
            TableColumn column = (TableColumn) item.get();
            for (IAction action : column.getMenuActions()) {
                MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
                menuItem.setText(action.getText());
                menuItem.addListener(SWT.Selection, e -> action.run());
            }
            if (column.canToggle()) {
                MenuItem toggle = new MenuItem(menu, SWT.PUSH);
                toggle.setText("Collapse / Expand Column");
                toggle.addListener(SWT.Selection, e -> column.toggle());
            }
        } else {
            listeners.forEach(listener -> listener.onMenuShow(menu));
            menu.addListener(SWT.Hide, e -> listeners.forEach(listener -> listener.onMenuHide(menu)));
        }
        if (menu.getItemCount() == 0) {
            menu.dispose();
            return;
        }
        menu.setLocation(event.x, event.y);
        menu.setVisible(true);
    }

    /** With expanded rows, a row is as high as the most lines any of its cells has. */
    private void measureItem(Event event) {
        if (!expandedRows || !(event.item instanceof TableItem)) {
            return;
        }
        TableItem item = (TableItem) event.item;
        int lines = 1;
        for (int i = 0; i < table.getColumnCount(); i++) {
            lines = Math.max(lines, item.getText(i).split("\r\n|\r|\n", -1).length);
        }
        event.height = Math.max(event.height, lines * event.gc.getFontMetrics().getHeight() + 2);
    }

    /**
     * Cell text, image and colours from the column's label provider, with optional striping. The
     * text is drawn by the provider, in the provider's colour: a table that inherits its parent's
     * text colour shows no colour of its own items.
     */
    private final class CellLabels extends StyledCellLabelProvider {

        private final TableColumn2 item;

        CellLabels(TableColumn2 item) {
            this.item = item;
        }

        @Override
        public void update(ViewerCell cell) {
            Object element = cell.getElement();
            String text = getText(element);
            cell.setText(text);
            cell.setImage(getImage(element));
            cell.setBackground(getBackground(element));
            cell.setFont(getFont(element));
            Color color = getForeground(element);
            cell.setStyleRanges(color == null || text == null ? null
                    : new StyleRange[] { new StyleRange(0, text.length(), color, null) });
            super.update(cell);
        }

        public String getText(Object element) {
            String text = item.getLabelProvider().getText(element);
            if (text != null && !expandedRows) {
                int newline = text.indexOf('\n');
                return newline < 0 ? text : text.substring(0, newline) + " \u2026";
            }
            return text;
        }

        public Image getImage(Object element) {
            return item.getLabelProvider().getImage(element);
        }

        public Color getForeground(Object element) {
            return item.getLabelProvider().getForeground(element);
        }

        public Color getBackground(Object element) {
            Color color = item.getLabelProvider().getBackground(element);
            if (color == null && rowStriping && indexOfValue(element) % 2 == 1) {
                return table.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
            }
            return color;
        }

        public Font getFont(Object element) {
            return item.getLabelProvider().getFont(element);
        }

        @Override
        public String getToolTipText(Object element) {
            return item.getLabelProvider().getToolTipText(element);
        }
    }

    /** The column's editor supplier, refused while the table is not editable. */
    private final class EditableSupplier implements EditorSupplier {

        private final TableColumn2 item;

        EditableSupplier(TableColumn2 item) {
            this.item = item;
        }

        @Override
        public CellEditor getCellEditor(Object element, Composite composite) {
            return item.getEditorSupplier().getCellEditor(element, composite);
        }

        @Override
        public boolean canEdit(Object element) {
            return editable && item.getEditorSupplier().canEdit(element);
        }

        @Override
        public Object getValue(Object element) {
            return item.getEditorSupplier().getValue(element);
        }

        @Override
        public void setValue(Object element, Object value) {
            item.getEditorSupplier().setValue(element, value);
        }
    }
}
