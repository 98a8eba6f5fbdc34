package t3.utils.table;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

import com.google.common.collect.ImmutableList;

import app.utils.docsview.tableview.SortOrder;
import app.utils.metadata.CompareOptions;
import t3.utils.properties.ManagedPropertyStore;
import t3.utils.swt.TableState;

/**
 * A table of rows (any objects) shown in columns (TableColumn2 models): the SWT table itself, or a
 * decorator around one (see DelegatingTableView). Rows and columns are set together with
 * setItems; selection, focus column, sorting and column order are read and set through here.
 */
public interface TableApi {

    void setItems(List sourceList, List items);

    ImmutableList<TableColumn2> getItems();

    int getItemCount();

    Collection<TableColumn2> getItemsByName(String name);

    Optional<TableColumn2> getItemAt(int index);

    Optional<TableColumn2> findItem(int id);

    int indexOf(TableColumn2 item);

    int indexOfValue(Object item);

    void removeItem(TableColumn2 item);

    void clearItems();

    void revealItem(TableColumn2 item);

    TableSelection getContext();

    void setSelection(TableSelection items);

    int getSelectionCount();

    void select(Object value);

    void deselect(Object value);

    void selectAll();

    void clearSelection();

    void setShowSelection(boolean userOption);

    void setMultiSelect(boolean multiSelect);

    void sortBy(TableColumn2 item, SortOrder mode);

    void setComparator(Comparator comparator);

    int[] getColumnOrder();

    void setColumnOrder(int[] order);

    void reorderColumns();

    void setColumnWidth(int width, int minWidth);

    TableState getState();

    void setState(TableState state);

    boolean isHeaderVisible();

    void setHeaderVisible(boolean visible);

    void setGridEnabled(boolean enabled);

    void setEditable(boolean userOption);

    void setEnabled(boolean cond);

    boolean setFocus();

    void setTopIndex(int i);

    Font getFont();

    Composite getParent();

    void refreshView();

    boolean isDisposed();

    void dispose();

    void addListener(TableListener listener);

    void removeListener(TableListener listener);

    void setLocation(CompareOptions location);

    void setPropertyStore(ManagedPropertyStore service);

    /** Sizes the column at that position to its content. */
    void packColumn(int index);

    void addFocusListener(FocusListener listener);

    /** With cell selection a focus column is kept besides the selected rows. */
    void setCellSelection(boolean enabled);

    void setRowStriping(boolean enabled);

    /** Rows grow to show all lines of their cells. */
    void expandAll();

    /** Rows show one line of their cells. */
    void collapseAll();

    /** Scrolls the selected rows and the focus column into view. */
    void showSelection();

    /** Sizes every column to its content again. */
    void resetColumnWidths();
}
