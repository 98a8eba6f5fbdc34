package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Resources2;

/**
 * Opens the licence renewal page.
 */
class RenewalLinkListener extends SelectionAdapter {
    final UpdateAvailableDialog owner;

    RenewalLinkListener(UpdateAvailableDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent sel) {
        Program.launch(Resources2.RENEWAL_URL.getUrl());
    }
}
