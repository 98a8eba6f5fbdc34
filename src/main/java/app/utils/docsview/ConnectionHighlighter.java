/*
 * Selection adapter that asks the editor it was built with to highlight the connection whenever
 * the widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionHighlighter extends SelectionAdapter {

    final DocumentsEditor editor;

    ConnectionHighlighter(final DocumentsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.editor.highlightConnection();
    }
}
