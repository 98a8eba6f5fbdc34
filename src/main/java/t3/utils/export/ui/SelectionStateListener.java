/*
 * Copies the header checkbox state into the wizard's options, then calls updateDelimiterState and
 * updateButtons; the copy comes first so both calls run with the new value already in options.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionStateListener extends SelectionAdapter {

    final ExportWizard wizard;

    SelectionStateListener(ExportWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        wizard.options.includeHeader = wizard.headerCheck.getSelection();

        wizard.updateDelimiterState();

        wizard.updateButtons();
    }

}
