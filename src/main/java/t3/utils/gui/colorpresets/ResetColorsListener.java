/*
 * Toolbar handler that sets each row back to the defaults scheme passed to the editor's
 * constructor, then refreshes the table.
 */
package t3.utils.gui.colorpresets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetColorsListener extends SelectionAdapter {
    final ColorTableEditor editor;

    ResetColorsListener(ColorTableEditor editor) {
        this.editor = editor;
    }

    public void widgetSelected(SelectionEvent e) {
        editor.resetToDefault();
    }
}
