/*
 * On any selection, enables finishing in the wizard whatever the widget's new state is, then calls
 * updateButtons.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {

    final ExportWizard wizard;

    ToggleSelectionListener(ExportWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        wizard.setFinishEnabled(true);
        wizard.updateButtons();
    }

}
