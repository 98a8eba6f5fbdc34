/*
 * Expands every node in the comparison dialog's paged view, then refreshes it so the expanded rows
 * are redrawn.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAllListener extends SelectionAdapter {

    final CollectionComparisonDialog dialog;

    ExpandAllListener(final CollectionComparisonDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        this.dialog.pagedView.expandAll();
        this.dialog.pagedView.refresh();
    }
}
