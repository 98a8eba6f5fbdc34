/*
 * Forwards a click on the toolbar's Indent Code button to the editor context held in the toolbar's
 * package-visible editor field.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndentCodeListener extends SelectionAdapter {
    
    final EditorToolbar toolbar;

    IndentCodeListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        toolbar.editor.indentCode();
    }
    
}
