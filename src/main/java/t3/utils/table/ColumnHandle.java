package t3.utils.table;

import org.eclipse.swt.widgets.TableColumn;

/**
 * A column model item together with the SWT column that shows it.
 */
final class ColumnHandle {

    final TableColumn2 item;
    final TableColumn widget;

    ColumnHandle(TableColumn2 item, TableColumn widget) {
        this.item = item;
        this.widget = widget;
    }
}
