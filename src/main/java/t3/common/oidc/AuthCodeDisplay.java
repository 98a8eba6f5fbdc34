/*
 * Opens and closes the device-code dialog by running both steps through WidgetUtils.runInUiThread,
 * so callers on other threads can use it; the dialog field links the two calls.
 */
package t3.common.oidc;

import org.eclipse.jface.dialogs.Dialog;

import t3.utils.swt.WidgetUtils;

public class AuthCodeDisplay {

    private Dialog dialog;

    public void showCode(String verificationUri, String userCode, String providerName) {
        WidgetUtils.runInUiThread(() -> {
            String message = "To complete authentication to " + providerName + ", please browse to <a href=\"" +
                    verificationUri + "\">" + verificationUri + "</a> and type the following code:";
            dialog = new AuthCodeDialog(message, userCode);
            dialog.open();
        });
    }

    public void closeDialog() {
        WidgetUtils.runInUiThread(() -> {
            // If closeDialog runs before showCode's task has created a dialog, this finds null and
            // does nothing.
            if (dialog != null) {
                dialog.close();
            }
        });
    }

}
