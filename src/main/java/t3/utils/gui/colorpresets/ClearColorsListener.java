/*
 * Toolbar button handler that clears the color of every row by calling the editor's setAllToNone,
 * which also refreshes the table.
 */
package t3.utils.gui.colorpresets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearColorsListener extends SelectionAdapter {
    final ColorTableEditor editor;

    ClearColorsListener(ColorTableEditor editor) {
        this.editor = editor;
    }

    public void widgetSelected(SelectionEvent e) {
        editor.setAllToNone();
    }
}
