/*
 * Starts an asynchronous login when the button is pressed, shows the owning account page's
 * progress indicator straight away, and switches that page's widgets when the login future
 * completes. Both completion branches post their widget work to the UI thread through
 * WidgetUtils.asyncExec and then hide the indicator. On failure the error box opens and the form
 * stays in place. On success the login form and hint are hidden, account info is shown, and
 * onLoginCompleted is called. The listener reads and changes the page's container, loginProgress,
 * loginForm, loginHint and accountInfo fields directly.
 */
package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.MessageBox;
import org.pmw.tinylog.Logger;

import t3.common.auth.LoginFlow;
import t3.utils.gui.dialogs.preferences.account.AccountService;
import t3.utils.swt.WidgetUtils;

class LoginButtonListener extends SelectionAdapter {
    final LoginFlow credentials;
    final AccountPreferencesPage owner;

    LoginButtonListener(AccountPreferencesPage accountPreferencesPage, LoginFlow loginFlow) {
        this.owner = accountPreferencesPage;
        this.credentials = loginFlow;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            // The completion callback can run off the UI thread, so it only touches widgets inside
            // the asyncExec runnables below.
            AccountService.getInstance().loginAsync(credentials).whenComplete((res, ex) -> {
                    if (ex != null) {
                        // A failed login is logged, the progress indicator is hidden again, the
                        // form is left as it was and the user is shown the error.
                        Logger.warn(ex);
                        WidgetUtils.asyncExec(owner.container, (Runnable) () -> {
                            ((GridData) owner.loginProgress.getLayoutData()).exclude = true;
                            owner.loginProgress.setVisible(false);
                            owner.container.layout(true, true);
                            MessageBox box = new MessageBox(owner.container.getShell(), SWT.ICON_ERROR | SWT.OK);
                            box.setMessage("Login failed: " + ex.getMessage());
                            box.open();
                        });
                    } else {
                        // Each widget's exclude flag is set along with its visibility, so hidden
                        // widgets take no space in the grid and accountInfo fills the freed area
                        // once layout(true, true) recomputes positions.
                        WidgetUtils.asyncExec(owner.container, (Runnable) () -> {
                            ((GridData) owner.loginProgress.getLayoutData()).exclude = true;
                            owner.loginProgress.setVisible(false);
                            owner.loginForm.setVisible(false);
                            ((GridData) owner.loginForm.getLayoutData()).exclude = true;
                            owner.loginHint.setVisible(false);
                            ((GridData) owner.loginHint.getLayoutData()).exclude = true;
                            owner.accountInfo.setVisible(true);
                            ((GridData) owner.accountInfo.getLayoutData()).exclude = false;
                            owner.container.layout(true, true);
                            owner.onLoginCompleted();
                        });
                    }
                });

            ((GridData) owner.loginProgress.getLayoutData()).exclude = false;
            owner.loginProgress.setVisible(true);
            owner.container.layout(true, true);
        } catch (Exception e2) {
            Logger.error(e2);
        }
    }
}
