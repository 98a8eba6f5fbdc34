/*
 * Selection adapter that switches the editor to read-only on every selection; it always passes
 * true, so it never unlocks.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReadOnlyActionListener extends SelectionAdapter {

    final DocumentsEditor editor;

    ReadOnlyActionListener(final DocumentsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.editor.applyReadOnly(true);
    }
}
