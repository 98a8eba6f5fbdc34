/*
 * Reacts to a view combo selection only when its index differs from the stored view.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewSelectionListener extends SelectionAdapter {
    final ExportOptionsPanel owner;

    ViewSelectionListener(ExportOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.viewCombo.getSelectionIndex() != owner.selectedView) {
            // Stored before refreshView(true), so the refresh uses the new view; choosing the same
            // view again does nothing.
            owner.selectedView = owner.viewCombo.getSelectionIndex();
            owner.refreshView(true);
        }
    }
}
