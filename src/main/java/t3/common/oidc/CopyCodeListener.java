/*
 * Copies the dialog's user code to the clipboard when the copy button in AuthCodeDialog is
 * pressed.
 */
package t3.common.oidc;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ClipboardUtil;

class CopyCodeListener extends SelectionAdapter {

    final AuthCodeDialog dialog;

    CopyCodeListener(AuthCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ClipboardUtil.copyText(dialog.code);
    }
}
