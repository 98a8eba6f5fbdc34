package app.utils.docsview.tableview;

import com.google.common.collect.Iterables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.table.SelectedColumn;

class FirstItemSelectionListener extends SelectionAdapter {

    final TableViewOwner owner;

    FirstItemSelectionListener(final TableViewOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // Iterables.getFirst yields null when no column is selected, so select then receives null
        // rather than an element.
        owner.view.query.setSelection(owner.view.query.selection().select(
                (SelectedColumn) Iterables.getFirst(owner.view.query.selectedColumns(), null)
        ));
    }

}
