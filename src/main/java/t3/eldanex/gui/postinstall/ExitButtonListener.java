/*
 * Handles the wizard's exit button: asks the wizard for confirmation, then ends the JVM.
 */
package t3.eldanex.gui.postinstall;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExitButtonListener extends SelectionAdapter {
    final ActivationWizard wizard;

    ExitButtonListener(ActivationWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean confirmed = wizard.confirmLeave();

        if (confirmed) {
            // Exits without running performFinish, so no EULA acceptance is stored.
            System.exit(0);
        }
    }
}
