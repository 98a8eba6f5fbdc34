/*
 * Opens a new legend dialog over the comparison dialog's shell on each click, listing five
 * difference categories: no difference, differing, matching fields, source only and target only.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.compare.sync.ui.DifferenceLegendDialog;
import app.compare.sync.ui.LegendItem;

class LegendListener extends SelectionAdapter {

    final CollectionComparisonDialog dialog;

    LegendListener(final CollectionComparisonDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        new DifferenceLegendDialog( this.dialog.getShell(), "Legend",
                LegendItem.NO_DIFF,
                LegendItem.DIFFERING,
                LegendItem.MATCH_FIELDS,
                LegendItem.SOURCE_ONLY,
                LegendItem.TARGET_ONLY ).open();
    }
}
