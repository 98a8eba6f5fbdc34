/*
 * Toggles the editor's read-only lock from the toolbar, and does nothing unless the read-only lock
 * feature passes the license check.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

class ToolBarSelectionListener extends SelectionAdapter {

    final ToolBar toolBar;
    final DocumentsEditor editor;

    ToolBarSelectionListener(final DocumentsEditor editor, final ToolBar toolbar) {
        this.editor = editor;
        this.toolBar = toolbar;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        if (!LicenseChecker.checkLicense(this.toolBar.getShell(), LicenseFeature.READ_ONLY_LOCK)) return;
        // A locked editor that may be unlocked is unlocked. Otherwise the lock follows the
        // read-only item's selection, and the view and read-only state are refreshed.
        if (this.editor.isReadOnly() && this.editor.canUnlock()) {
            this.editor.unlock();
            this.editor.updateToolbar();
        } else {
            this.editor.setReadOnly(this.editor.readOnlyItem.getSelection(), false);
            this.editor.refresh();
            this.editor.updateReadOnlyState();
        }
    }
}
