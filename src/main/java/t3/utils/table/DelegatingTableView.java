/*
 * Forwards each TableApi method it overrides straight to one wrapped TableApi, passing arguments
 * and results through unchanged. A subclass overrides only the calls it wants to change and
 * inherits plain forwarding for the rest. No state is kept besides the delegate, so each answer
 * reflects the wrapped table at the moment of the call. Being abstract, it is used only through a
 * subclass such as a paging decorator.
 */
package t3.utils.table;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;

import app.utils.docsview.tableview.SortOrder;
import t3.utils.swt.TableState;

/**
 * Base class for TableApi decorators. By default, all instance methods will invoke the
 * delegate instance's equivalent method.
 */
public abstract class DelegatingTableView implements TableApi {

    /**
     * Set once in the constructor and never null; subclasses call it directly when they need the
     * wrapped table's own answer rather than their overridden one, for example its column order.
     */
    protected final TableApi delegate;

    public DelegatingTableView(final TableApi delegate) {
        // A null delegate fails here with a NullPointerException, not on the first forwarded call.
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public int getSelectionCount() {
        return delegate.getSelectionCount();
    }

    @Override
    public int getItemCount() {
        // Reports the delegate's count; a subclass that keeps its own item list overrides this to
        // count that list instead.
        return delegate.getItemCount();
    }

    @Override
    public Collection<TableColumn2> getItemsByName(final String name) {
        return delegate.getItemsByName(name);
    }

    @Override
    public void setEnabled(final boolean cond) {
        delegate.setEnabled(cond);
    }

    @Override
    public void dispose() {
        delegate.dispose();
    }

    @Override
    public void setTopIndex(final int i) {
        delegate.setTopIndex(i);
    }

    @Override
    public void setColumnWidth(final int width, final int minWidth) {
        delegate.setColumnWidth(width, minWidth);
    }

    @Override
    public void sortBy(final TableColumn2 item, final SortOrder mode) {
        delegate.sortBy(item, mode);
    }

    @Override
    public void clearSelection() {
        delegate.clearSelection();
    }

    @Override
    public void selectAll() {
        delegate.selectAll();
    }

    @Override
    public void setShowSelection(final boolean userOption) {
        delegate.setShowSelection(userOption);
    }

    @Override
    public void setEditable(boolean userOption) {
        delegate.setEditable(userOption);
    }

    /**
     * The raw List parameters carry no element type, so the caller and the delegate must agree on
     * what each list holds.
     */
    @Override
    public void setItems(List sourceList, List items) {
        delegate.setItems(sourceList, items);
    }

    @Override
    public boolean isDisposed() {
        return delegate.isDisposed();
    }

    @Override
    public Font getFont() {
        return delegate.getFont();
    }

    @Override
    public void removeItem(final TableColumn2 item) {
        delegate.removeItem(item);
    }

    @Override
    public void clearItems() {
        delegate.clearItems();
    }

    /**
     * The index comes from the delegate's item list, which a subclass may hold differently from
     * the list it exposes.
     */
    @Override
    public int indexOf(final TableColumn2 item) {
        return delegate.indexOf(item);
    }

    @Override
    public void removeListener(final TableListener listener) {
        delegate.removeListener(listener);
    }

    @Override
    public void addListener(final TableListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public boolean setFocus() {
        return delegate.setFocus();
    }

    @Override
    public void select(Object value) {
        delegate.select(value);
    }

    @Override
    public void deselect(Object value) {
        delegate.deselect(value);
    }

    @Override
    public void revealItem(TableColumn2 item) {
        delegate.revealItem(item);
    }

    @Override
    public void setComparator(Comparator comparator) {
        delegate.setComparator(comparator);
    }

    @Override
    public void setGridEnabled(final boolean enabled) {
        delegate.setGridEnabled(enabled);
    }

    /**
     * Passes the selection object itself; TableSelection is immutable, so sharing it with the
     * delegate cannot alter the caller's copy.
     */
    @Override
    public void setSelection(final TableSelection items) {
        delegate.setSelection(items);
    }

    /**
     * Returns the delegate's Optional as is, so the delegate decides how negative or out-of-range
     * indices are handled.
     */
    @Override
    public Optional<TableColumn2> getItemAt(final int index) {
        return delegate.getItemAt(index);
    }

    @Override
    public TableSelection getContext() {
        return delegate.getContext();
    }

    @Override
    public int indexOfValue(Object item) {
        return delegate.indexOfValue(item);
    }

    @Override
    public Optional<TableColumn2> findItem(final int id) {
        return delegate.findItem(id);
    }

    @Override
    public ImmutableList<TableColumn2> getItems() {
        return delegate.getItems();
    }

    /**
     * Pairs with setState: a state read through this wrapper can later be restored through it,
     * since both calls reach the same delegate.
     */
    @Override
    public TableState getState() {
        return delegate.getState();
    }

    @Override
    public void setState(final TableState state) {
        delegate.setState(state);
    }

    @Override
    public boolean isHeaderVisible() {
        return delegate.isHeaderVisible();
    }

    @Override
    public void setHeaderVisible(final boolean visible) {
        delegate.setHeaderVisible(visible);
    }

    @Override
    public int[] getColumnOrder() {
        return delegate.getColumnOrder();
    }

    @Override
    public void setColumnOrder(final int[] order) {
        delegate.setColumnOrder(order);
    }

    /**
     * A subclass can call this through super first and then adjust the order the delegate
     * produced.
     */
    @Override
    public void reorderColumns() {
        delegate.reorderColumns();
    }

    @Override
    public void packColumn(final int index) {
        delegate.packColumn(index);
    }

    /**
     * Focus listeners are attached to the delegate, so they fire on the wrapped table's focus
     * changes.
     */
    @Override
    public void addFocusListener(final FocusListener listener) {
        delegate.addFocusListener(listener);
    }

    @Override
    public void setCellSelection(final boolean enabled) {
        delegate.setCellSelection(enabled);
    }

    @Override
    public void setRowStriping(final boolean enabled) {
        delegate.setRowStriping(enabled);
    }

    @Override
    public void expandAll() {
        delegate.expandAll();
    }

    @Override
    public void collapseAll() {
        delegate.collapseAll();
    }

    @Override
    public void showSelection() {
        delegate.showSelection();
    }

    @Override
    public void resetColumnWidths() {
        delegate.resetColumnWidths();
    }

}
