/*
 * Adapts a Runnable into an SWT selection handler and runs it on each selection;
 * EmailVerificationDialog.addLink uses it for the resend and support links.
 */
package t3.common.license.verification;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;

    final EmailVerificationDialog dialog;


    RunnableSelectionListener(final EmailVerificationDialog emailVerificationDialog,
                              final Runnable runnable) {
        dialog = emailVerificationDialog;
        action = runnable;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        action.run();
    }
}
