/*
 * A read-only combo cell editor that, on activation, attaches a selection listener to the combo
 * and opens its drop-down list on a later turn of the UI event loop.
 */
package t3.utils.export.ui;

import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class ComboCellEditor extends ComboBoxViewerCellEditor {

    ComboCellEditor(Composite cellEditor) {
        super(cellEditor, SWT.READ_ONLY);
    }

    @Override
    public void activate() {
        super.activate();

        // Starts as a no-op, so asyncExec still gets a runnable when the control is neither a
        // Combo nor a CCombo.
        Runnable activateListViewer = () -> {
        };
        ComboSelectionListener selectionListener = new ComboSelectionListener(this);

        // Open the drop-down list once the editor control is shown
        if (getControl() instanceof Combo) {
            Combo comboBox = (Combo) getControl();
            comboBox.addSelectionListener(selectionListener);
            activateListViewer = () -> comboBox.setListVisible(true);
        } else if (getControl() instanceof CCombo) {
            CCombo comboBox = (CCombo) getControl();
            comboBox.addSelectionListener(selectionListener);
            activateListViewer = () -> comboBox.setListVisible(true);
        }

        // Posted with asyncExec rather than run at once, so the list opens after activation has
        // finished; Display.getCurrent() is only non-null on the UI thread.
        Display.getCurrent().asyncExec(activateListViewer);

    }

    /** Applies the chosen value and closes the cell, as when the cell loses the focus. */
    void applyValue() {
        focusLost();
    }
}
