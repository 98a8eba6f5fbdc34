package app.utils.docsview.tableview;

import com.google.common.collect.Iterables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.table.TableColumn2;

/**
 * Puts the focus on the table view's first column, keeping the selected rows.
 */
class FirstItemSelectionListener extends SelectionAdapter {

    final DocsTableView owner;

    FirstItemSelectionListener(final DocsTableView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // Iterables.getFirst yields null when the table has no column, which clears the focus.
        owner.table.setSelection(owner.table.getContext().withFocus(
                (TableColumn2) Iterables.getFirst(owner.table.getItems(), null)
        ));
    }

}
