package t3.utils.table;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.swt.WidgetUtils;

/**
 * Adds click-to-sort to a JFace table viewer. Which columns sort, and how rows compare, come from
 * the ExportSink rule.
 */
public class ColumnSorter {
    private final ExportSink sortRule;
    private final TableViewer viewer;

    /**
     * Adds column sorting behaviour to a JFace table viewer.
     *
     * @param viewer
     *            the viewer to receive the sorting behaviour.
     * @param sortRule
     *            the rule to be used for sorting items.
     */
    public ColumnSorter(final TableViewer viewer, final ExportSink sortRule) {
        this.viewer = viewer;
        this.sortRule = sortRule;
        // Only columns that exist now get a click listener; columns added later never toggle
        // sorting.
        addColumnListeners(viewer);
        viewer.setComparator(new SortComparator(this));
    }

    private void addColumnListeners(final TableViewer viewer) {
        for (final TableColumn column : viewer.getTable().getColumns()) {
            column.addSelectionListener(new ColumnClickHandler(this));
        }
    }

    /**
     * null means no sort column, which compareRows treats as all rows equal. A column not in its
     * table gives -1.
     */
    private Integer columnIndex(final TableColumn column) {
        if (column == null) {
            return null;
        }
        return Arrays.asList(column.getParent().getColumns()).indexOf(column);
    }

    /**
     * Mutates the table, updating its state to reflect the fact that the user has clicked
     * 'column'.
     *
     * This will flip the sort order direction, or make 'column' the new sort column.
     */
    final void toggleSort(final TableColumn column) {
        final Table parent = column.getParent();

        // isSortable receives a boxed index.
        if (!sortRule.isSortable(columnIndex(column))) {
            // Clearing the sort column makes every row compare equal.
            parent.setSortColumn(null);

        } else if (column.equals(parent.getSortColumn())) {
            // Clicking the current sort column again reverses the direction; the value is
            // normalised on the way in and out.
            parent.setSortDirection(WidgetUtils
                    .toDirectionCode(WidgetUtils
                            .flipDirection(WidgetUtils
                                    .toDirectionCode(parent.getSortDirection()))));
        } else {
            // A newly chosen column always starts ascending.
            parent.setSortColumn(column);
            parent.setSortDirection(WidgetUtils
                    .toDirectionCode(SWT.UP));
        }
        // Check marks are keyed by row data and saved before refresh reorders the rows. Two rows
        // with equal data share one entry, checked if either was checked.
        Map<Object, Boolean> map = Arrays.stream(parent.getItems())
                .collect(Collectors.toMap(TableItem::getData, TableItem::getChecked,
                        (a, b) -> a || b));
        viewer.refresh();
        for (TableItem ti : parent.getItems()) {
            // Rows whose data was not in the map come back unchecked.
            ti.setChecked(map.getOrDefault(ti.getData(), false));
        }
    }

    /**
     * Compares two rows of an underlying list of items.
     */
    final int compareRows(final Object row1, final Object row2) {
        final Table table = viewer.getTable();
        final Integer index = columnIndex(table.getSortColumn());

        if (index == null) {
            return 0;
        }

        // DOWN negates the rule's result; any other direction leaves rows unordered.
        switch (WidgetUtils.toDirectionCode(table.getSortDirection())) {
        case SWT.UP:
            return sortRule.compare(index, row1, row2);

        case SWT.DOWN:
            return -sortRule.compare(index, row1, row2);

        default:
            return 0;
        }
    }
}
