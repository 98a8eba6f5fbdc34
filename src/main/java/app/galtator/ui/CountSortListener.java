package app.galtator.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Header click of the history table's column sorting by the number of documents.
 */
class CountSortListener extends SelectionAdapter {

    final GaltaTorTab tab;
    final TableViewerColumn column;

    CountSortListener(final GaltaTorTab tab, final TableViewerColumn column) {
        this.tab = tab;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.sortByColumn(this.column, Comparator.comparingInt((HistoryRow row) -> row.item.getCount()));
    }
}
