/*
 * Clears every filter on the comparison dialog's paged view and then reloads it, so its rows come
 * back unfiltered.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {

    final CollectionComparisonDialog dialog;

    ResetListener(final CollectionComparisonDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        this.dialog.pagedView.clearFilters();
        this.dialog.pagedView.reload();
    }
}
