package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs a page's action when its link is clicked.
 */
class RunnableLinkListener extends SelectionAdapter {
    final WizardPageBase page;
    final Runnable action;

    RunnableLinkListener(WizardPageBase page, Runnable action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
