/*
 * Copies a column widget's new width into its model item each time the widget is resized.
 */
package t3.utils.table;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.utils.Platform;

class ColumnResizeHandler extends ControlAdapter {

    final TableContainer host;
    final ColumnHandle column;

    ColumnResizeHandler(TableContainer host, ColumnHandle column) {
        this.host = host;
        this.column = column;
    }

    @Override
    public void controlResized(final ControlEvent e) {
        if (Platform.isLinux()) {
            // On Linux, the last displayed column keeps its stored width while the table has
            // items.
            if (!this.host.getItems().isEmpty() && this.isLastColumn()) {
                return;
            }

            this.column.item.setWidth(this.column.widget.getWidth());

        } else {
            column.item.setWidth(column.widget.getWidth());
        }
    }

    private boolean isLastColumn() {
        // getColumnOrder maps display position to creation index, so its last entry names the
        // rightmost shown column.
        return host.table.getColumn(host.table.getColumnOrder()[host.table.getColumnCount() - 1]) == this.column.widget;
    }

}
