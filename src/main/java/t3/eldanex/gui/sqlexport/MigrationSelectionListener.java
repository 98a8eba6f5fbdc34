/*
 * Reacts to a mode combo selection only when its index differs from the stored mode.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MigrationSelectionListener extends SelectionAdapter {
    final ExportOptionsPanel owner;

    MigrationSelectionListener(ExportOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.modeCombo.getSelectionIndex() != owner.selectedMode) {
            // Stored before onModeChanged runs, so the handler reads the new mode; choosing the
            // current mode again does nothing.
            owner.selectedMode = owner.modeCombo.getSelectionIndex();
            owner.onModeChanged();
        }
    }
}
