package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps PercentageValueEditor's useFixedPercentage flag in step with its checkbox on every
 * selection.
 */
class FixedPercentageToggleListener2 extends SelectionAdapter {

    final PercentageValueEditor editor;

    FixedPercentageToggleListener2(PercentageValueEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.useFixedPercentage = editor.useFixedPercentageCheckbox.getSelection();
    }
}
