/*
 * Handles selection of a context menu item by switching the editor's view state to custom key
 * order, but only when the item ends up checked.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ContextMenuItem;

class CustomOrderListener extends SelectionAdapter {

    final DocumentsEditor editor;

    CustomOrderListener(final DocumentsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        final ContextMenuItem orderAlphabetical = (ContextMenuItem) evt.getSource();
        // Unchecking the item leaves the current key order as it was.
        if (orderAlphabetical.getSelection()) {
            this.editor.viewController.getViewState().setKeyOrder(SortMode.Custom);
        }
    }
}
