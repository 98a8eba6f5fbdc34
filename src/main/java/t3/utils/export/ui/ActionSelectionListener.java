/*
 * Forwards every selection event from an SWT widget to the export wizard's handleAction, ignoring
 * the event details.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

    final ExportWizard wizard;

    ActionSelectionListener(ExportWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        wizard.handleAction();
    }
}
