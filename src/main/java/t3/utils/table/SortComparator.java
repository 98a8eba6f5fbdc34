/*
 * Hands every row comparison the viewer makes to ColumnSorter.compareRows, which reads the table's
 * current sort column and direction.
 */
package t3.utils.table;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class SortComparator extends ViewerComparator {
    final ColumnSorter sorter;

    SortComparator(ColumnSorter sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(final Viewer viewer, final Object row1, final Object row2) {
        return sorter.compareRows(row1, row2);
    }
}
