package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Resources2;

/**
 * Opens the technical support request page from the activation error page.
 */
class SupportLinkListener extends SelectionAdapter {
    final ActivationErrorPage page;

    SupportLinkListener(ActivationErrorPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(Resources2.SUPPORT_LINK.getUrl());
    }
}
