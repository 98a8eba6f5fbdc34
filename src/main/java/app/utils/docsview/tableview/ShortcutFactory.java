package app.utils.docsview.tableview;

import org.eclipse.swt.SWT;

import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutTable;

/**
 * The keys of a table view: Home and End go to the first and last column, with Ctrl to the first
 * and last row; Enter steps into the selected embedded document or array; select-all selects every
 * row.
 */
final class ShortcutFactory {

    private ShortcutFactory() {
    }

    static ShortcutTable create(DocsTableView view) {
        ShortcutTable table = new ShortcutTable();
        table.bindingUnmodified(SWT.HOME).bind(view::selectFirstColumn);
        table.bindingUnmodified(SWT.END).bind(view::selectLastColumn);
        table.bindingForKey(SWT.MOD1, SWT.HOME).bind(view::selectFirstRow);
        table.bindingForKey(SWT.MOD1, SWT.END).bind(view::selectLastRow);
        table.bindingUnmodified(SWT.CR).bind(() -> view.insertItem(true));
        table.bindingFor(ActionIds.GENERAL_SELECT_ALL).bind(view::selectAllRows);
        return table;
    }
}
