package t3.utils.docsview.editvalue;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A new type in the Edit Value dialog: the value and fallback inputs are rebuilt for it, and
 * "Convert" is offered only when the type differs from the field's own.
 */
class ComparisonSorter extends SelectionAdapter {

    final StageNode dialog;

    ComparisonSorter(StageNode dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.rebuildValueEditor();
        dialog.rebuildFallbackEditor();
        int index = dialog.typeCombo.getSelectionIndex();
        dialog.setConvertEnabled(index >= 0 && dialog.selectableTypes[index] != dialog.originalType);
        dialog.refreshControls();
    }
}
