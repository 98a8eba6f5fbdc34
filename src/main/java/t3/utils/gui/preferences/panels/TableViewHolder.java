package t3.utils.gui.preferences.panels;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;

/**
 * A preference table whose header is laid out again when an option that changes its columns is
 * switched.
 */
public class TableViewHolder {

    final TableViewer tableViewer;

    public TableViewHolder(TableViewer tableViewer, Button option) {
        this.tableViewer = tableViewer;
        option.addSelectionListener(new TableHeaderRefreshListener(this));
    }
}
