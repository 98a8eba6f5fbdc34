/*
 * Keeps export settings in step with a checkbox. Each selection copies the box's checked state
 * into the owner's settings, then has the owner update its state.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {

    /** The owning panel. */
    final ExportOptionsPanel owner;

    ToggleSelectionListener(ExportOptionsPanel owner) {
        this.owner = owner;
    }
    /** {@inheritDoc} */
    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean checked = owner.checkbox.getSelection();
        owner.settings.setEnabled(checked);
        owner.updateState();
    }
}
