/*
 * Toolbar button handler that asks the toolbar's editor to reformat its code when the button is
 * selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatCodeListener extends SelectionAdapter {
    final EditorToolbar owner;

    FormatCodeListener(EditorToolbar editortoolbar) {
        super();
        owner = editortoolbar;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        owner.editor.formatCode();
    }
}
