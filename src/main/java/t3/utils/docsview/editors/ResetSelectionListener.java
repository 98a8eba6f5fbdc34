/*
 * Selection listener that asks the given ScopedPropertyStore to reset its value each time the
 * widget it is attached to is selected.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    final ScopedPropertyStore cellEditor;

    ResetSelectionListener(ScopedPropertyStore dbPointerCellEditor) {
        this.cellEditor = dbPointerCellEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        cellEditor.resetValue();
    }
}
