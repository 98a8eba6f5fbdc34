package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies the value chosen in the open drop-down list of a combo cell at once, without waiting
 * for the cell to lose the focus.
 */
class ComboSelectionListener extends SelectionAdapter {

    final ComboCellEditor editor;

    ComboSelectionListener(ComboCellEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.applyValue();
    }
}
