package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.ui.DifferenceKind;
import app.compare.sync.ui.DifferenceLegendDialog;

/**
 * Opens a legend dialog that explains each difference kind shown in the comparison view.
 */
class LegendListener extends SelectionAdapter {

    final CollectionComparisonDialog dialog;

    LegendListener(final CollectionComparisonDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        // The legend lists these five kinds, in this order.
        new DifferenceLegendDialog( this.dialog.getShell(), "Legend",
                DifferenceKind.NO_DIFF,
                DifferenceKind.DIFFERING,
                DifferenceKind.MATCH_FIELDS,
                DifferenceKind.SOURCE_ONLY,
                DifferenceKind.TARGET_ONLY ).open();
    }
}
