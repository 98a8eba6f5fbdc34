package app.galtator.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Header click of the history table's column sorting by the size.
 */
class ComparisonSorter extends SelectionAdapter {

    final GaltaTorTab tab;
    final TableViewerColumn column;

    ComparisonSorter(final GaltaTorTab tab, final TableViewerColumn column) {
        this.tab = tab;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.sortByColumn(this.column, Comparator.comparingLong((HistoryRow row) -> row.item.getTotalLength()));
    }
}
