/*
 * Decorates a TableApi with horizontal paging: it keeps the full list of column items and gives
 * the delegate only one page of them, with a "(N more...)" marker item at either end when items
 * lie past that side. A marker's click handler calls scrollLeft or scrollRight, which move the
 * ShareApiConfig page state, relayout and then notify updaters. setItems replaces the full list
 * and rebuilds the page state. Lookups such as getItems, getItemAt, indexOf and getItemCount
 * answer from the full list, not from the delegate's page.
 */
package t3.utils.table;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.tableview.DocsTableView;
import app.utils.docsview.tableview.SortOrder;
import app.utils.metadata.CompareOptions;
import t3.utils.OptionalUtils;
import t3.utils.properties.ManagedPropertyStore;

public final class TableWidget extends DelegatingTableView {

    /**
     * The constructor clamps it to at least 1, so 0 or -5 is stored as 1.
     */
    private final int pageSize;
    /**
     * Full unpaged list; reorderColumns replaces it with a rebuilt copy, so it cannot be final.
     */
    private List<TableColumn2> items = new ArrayList<>();
    /**
     * A multimap, so several items may share one name and getItemsByName returns all of them.
     */
    private final ListMultimap<String, TableColumn2> itemsByName = ArrayListMultimap.create();
    private final List<Updatable> updaters = new ArrayList<>();

    /**
     * Item last passed to sortBy; setItems resets it to null, and relayout sorts again by it.
     */
    private TableColumn2 focusItem;

    // Watermark on table scrolling
    private ShareApiConfig pageState = new ShareApiConfig();

    // Raw source list
    private List sourceList = Lists.newArrayList();

    private SortOrder sortMode = SortOrder.Natural;

    // Index of the 'more' items in the table display
    private int leftMoreIndex = -1;
    /**
     * Both are -1 when that marker is absent; otherwise the marker's position in the list handed
     * to the delegate.
     */
    private int rightMoreIndex = -1;
    /**
     * The delegate's order after the last relayout or reorderColumns; reorderColumns compares
     * against it to find moved positions.
     */
    private int[] columnOrder = new int[0];

    private TableWidget(final TableApi table, final int pageSize) {
        super(table);
        this.pageSize = Math.max(1, pageSize);
    }

    /**
     * Creates a decorator that supports horizontal paging.
     */
    public static TableWidget create(final TableApi table, final int pageSize) {
        return new TableWidget(table, pageSize);
    }

    public boolean hasHiddenItems() {
        return pageState.hasLeftMore() || pageState.hasRightMore();
    }

    /**
     * Organise the table's contents.
     */
    private void relayout(final Direction direction) {
        // The page is a slice of the full list: start 10 and count 5 take items 10 through 14.
        final List<TableColumn2> list = items.stream()
                .skip(pageState.getStart())
                .limit(pageState.getCount())
                .collect(Collectors.toList());

        if (pageState.hasLeftMore()) {
            // The left marker is inserted first, so it sits at position 0.
            list.add(0, makeLeftMoreItem(pageState.getLeftMoreCount()));
            leftMoreIndex = 0;
        } else {
            leftMoreIndex = -1;
        }

        if (pageState.hasRightMore()) {
            list.add(makeRightMoreItem(pageState.getRightMoreCount()));
            // The left marker is already counted here: with a left marker and 5 page items, the
            // right marker lands at 6.
            rightMoreIndex = list.size() - 1;
        } else {
            rightMoreIndex = -1;
        }

        // Full-list indices of the items to focus after a scroll; for Direction.NONE all stay -1
        // and getItemAt finds nothing.
        int outside = -1;
        int edge = -1;
        int inside = -1;

        if (direction == Direction.LEFT) {
            // A copy is scrolled back so pageState itself stays put; the copy's start becomes
            // edge, with outside just before it and inside the last item of the new page.
            final ShareApiConfig snapshot = new ShareApiConfig(pageState);
            snapshot.scrollRight();
            edge = snapshot.getStart();
            outside = edge - 1;
            inside = pageState.getEnd() - 1;

        } else if (direction == Direction.RIGHT) {
            final ShareApiConfig snapshot = new ShareApiConfig(pageState);
            snapshot.scrollLeft();
            edge = snapshot.getEnd() - 1;
            outside = edge + 1;
            inside = pageState.getStart();
        }

        // The delegate gets only the page plus markers, while sourceList is passed unchanged.
        delegate.setItems(this.sourceList, list);

        // Update column widths if the parent is a DocsTableView
        if (this.delegate.getParent() instanceof DocsTableView) {
            ((DocsTableView) this.delegate.getParent()).applyColumnSizes();
        }

        // Applies the last sort again, since the delegate has just been given new items.
        this.sortBy(this.focusItem, sortMode);

        // Focus is set in order: first on inside, then replaced by outside or, failing that, edge.
        // Each call goes through this class's setSelection, which may relayout again.
        getItemAt(inside).ifPresent(ti -> setSelection(getContext().withFocus(ti)));
        OptionalUtils.firstPresent(
                getItemAt(outside),
                getItemAt(edge))
                .ifPresent(ti -> setSelection(getContext().withFocus(ti)));

        // Read after the delegate has the new items, so reorderColumns compares against the
        // current layout.
        columnOrder = delegate.getColumnOrder();
    }


    /**
     * Creates a ti suitable for a 'right more' element.
     *
     * @param count
     *            number of items beyond the right edge
     */
    private TableColumn2 makeRightMoreItem(final int count) {
        final TableColumn2 ti = new TableColumnImpl();
        ti.setText("(" + count + " more...)");
        ti.setLabelProvider(new ResourceType(this));
        ti.addClickHandler(new ScrollRightAction(this));
        ti.setWidth(100);
        ti.setStyle(16777216);
        ti.setEditorSupplier(new Command(this));
        return ti;
    }

    /**
     * Scrolls the display one 'page' to the right
     */
    final void scrollRight() {
        // The page state moves before relayout, so the focus indices come from the new page, and
        // updaters see the finished layout.
        pageState.scrollRight();
        relayout(Direction.RIGHT);
        notifyUpdaters();
    }

    private TableColumn2 makeLeftMoreItem(final int count) {
        final TableColumn2 ti = new TableColumnImpl();
        ti.setText("(" + count + " more...)");
        ti.setLabelProvider(new DocumentValue(this));
        ti.addClickHandler(new ScrollLeftAction(this));
        ti.setWidth(100);
        ti.setStyle(16777216);
        ti.setEditorSupplier(new EncryptedSecret(this));
        return ti;
    }

    /**
     * Scroll the display one 'page' to the left
     */
    final void scrollLeft() {
        pageState.scrollLeft();
        relayout(Direction.LEFT);
        notifyUpdaters();
    }

    @Override
    public void setItems(final List sourceList, final List items) {
        this.sourceList = sourceList;

        this.focusItem = null;

        itemsByName.clear();
        this.items.clear();
        int count = 0;

        for (final TableColumn2 ti : (List<TableColumn2>) items) {
            this.items.add(ti);
            this.itemsByName.put(ti.getName(), ti);
            count++;
        }

        // A fresh state sized for pageSize and the new item count is built first, and only then
        // does copyFrom take values from the previous state.
        final ShareApiConfig oldState = this.pageState;
        this.pageState = new ShareApiConfig(this.pageSize, this.items.size());
        this.pageState.copyFrom(oldState);

        this.relayout(Direction.NONE);
    }

    @Override
    public void setSelection(final TableSelection items) {
        // hideItem runs before the delegate sees the selection, so the page may be laid out again
        // first.
        items.getFocusItem().ifPresent(this::hideItem);
        delegate.setSelection(items);
    }

    @Override
    public void refreshView() {
        delegate.refreshView();
    }

    private void hideItem(final TableColumn2 ti) {

        // indexOf searches the full list, so a marker item gets -1 and is skipped.
        final int index = indexOf(ti);
        if (index < 0 || pageState.isHidden(index)) {
            return;
        }

        this.pageState.hide(index);
        this.relayout(Direction.NONE);
    }

    @Override
    public TableSelection getContext() {
        return this.delegate.getContext();
    }

    @Override
    public ImmutableList getItems() {
        return ImmutableList.copyOf(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Collection<TableColumn2> getItemsByName(final String name) {
        return itemsByName.get(name);
    }

    @Override
    public Optional<TableColumn2> getItemAt(int index) {
        if (index < 0 || index >= this.items.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(this.items.get(index));
    }

    @Override
    public void sortBy(TableColumn2 focusItem, SortOrder sortMode) {
        // Kept so relayout can apply the same sort after a page change.
        this.focusItem = focusItem;
        this.sortMode = sortMode;
        this.delegate.sortBy(focusItem, sortMode);
    }

    private void notifyUpdaters() {
        updaters.forEach(Updatable::update);
    }

    private List<TableColumn2> filterContained(final Collection<TableColumn2> items) {
        return items.parallelStream()
                .filter(this.items::contains)
                .collect(Collectors.toList());
    }

    @Override
    public int indexOf(final TableColumn2 ti) {
        return items.indexOf(ti);
    }

    @Override
    public void setPropertyStore(final ManagedPropertyStore service) {
        this.delegate.setPropertyStore(service);
    }

    @Override
    public void setLocation(final CompareOptions location) {
        this.delegate.setLocation(location);
    }

    @Override
    public void setMultiSelect(final boolean multiSelect) {
        this.delegate.setMultiSelect(multiSelect);
    }

    @Override
    public Composite getParent() {
        // Returns null, so relayout checks the delegate's parent instead of this one.
        return null;
    }

    @Override
    public void reorderColumns() {
        super.reorderColumns();

        final int[] order = delegate.getColumnOrder();

        // The special 'more' items need to be pushed to the limit of the range
        int leftPos = 0;
        // These defaults make the loops below move nothing when a marker is absent, because -1
        // never equals an order entry.
        int rightPos = order.length - 1;

        for (int j = 0; j < order.length; j++) {
            if (order[j] == leftMoreIndex) {
                leftPos = j;

            } else if (order[j] == rightMoreIndex) {
                rightPos = j;
            }
        }

        // Move the left/right more markers
        for (int j = leftPos; j > 0; j--) {
            // Moves the left marker from leftPos down to position 0, shifting the columns before
            // it one step right: [2,0,1] with marker 0 at position 1 becomes [0,2,1].
            final int temp = order[j];
            order[j] = order[j - 1];
            order[j - 1] = temp;
        }

        for (int j = rightPos; j < order.length - 1; j++) {
            // Moves the right marker up to the last position in the same way: [2,0,1] with marker
            // 2 first becomes [0,1,2].
            final int temp = order[j];
            order[j] = order[j + 1];
            order[j + 1] = temp;
        }

        // Reorder the source list to persist changes
        final List list = new ArrayList<>(items);
        final int max = Math.max(0, pageState.getStart() - 1); // - 1, to allow for the 'more'
                                                                // item
        for (int j = 0; j < Math.min(columnOrder.length, order.length); j++) {
            // Positions that did not change are skipped. For a moved one, the item from its old
            // position is copied to its new one, reading the unchanged items list so earlier
            // writes never feed later reads.
            if (columnOrder[j] == order[j]) {
                continue;
            }
            final int sourceIndex = max + ArrayUtils.indexOf(columnOrder, order[j]);
            list.set(max + j, items.get(sourceIndex));
        }
        items = list;

        columnOrder = order;
        delegate.setColumnOrder(columnOrder);
    }

    /**
     * The index is a position among all columns; only a column on the current page has a widget
     * to pack.
     */
    @Override
    public void packColumn(final int index) {
        getItemAt(index).ifPresent(item -> {
            // The delegate's index locates the item in the current page; -1 means it is off the
            // page, and nothing is packed.
            final int shown = delegate.indexOf(item);
            if (shown >= 0) {
                delegate.packColumn(shown);
            }
        });
    }
}
