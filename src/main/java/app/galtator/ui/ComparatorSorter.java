package app.galtator.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Sorts the history rows with the comparator of the sorted column, reversed while the table sorts
 * downwards.
 */
class ComparatorSorter extends ViewerComparator {

    final GaltaTorTab tab;
    final Comparator comparator;

    ComparatorSorter(final GaltaTorTab tab, final Comparator comparator) {
        this.tab = tab;
        this.comparator = comparator;
    }

    @Override
    public int compare(Viewer viewer, Object left, Object right) {
        int result = comparator.compare(left, right);
        return tab.historyTable.getSortDirection() == SWT.DOWN ? -result : result;
    }
}
