/*
 * Selection adapter that forwards every widget selection to performAction on the editor it was
 * built with.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolActionListener extends SelectionAdapter {

    final DocumentsEditor editor;

    ToolActionListener(final DocumentsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.editor.performAction();
    }
}
