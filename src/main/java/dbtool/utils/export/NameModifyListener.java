package dbtool.utils.export;

import java.util.Optional;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Checks the new database name of the database clash dialog as it is typed: while a new database
 * is to be created, OK is allowed only for a name the clash checker has no message for.
 */
class NameModifyListener implements ModifyListener {
    final DatabaseClashDialog dialog;

    NameModifyListener(DatabaseClashDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        checkName(dialog);
    }

    /**
     * Enables OK by the name check when a new database is to be created. The name is first set
     * before the button bar exists; the dialog checks it once more when it makes the OK button.
     */
    static void checkName(DatabaseClashDialog dialog) {
        if (dialog.okButton == null || dialog.copyMode != CopyMode.CREATE_NEW_TARGET || dialog.nameClashChecker == null) {
            return;
        }
        Optional message = (Optional) dialog.nameClashChecker.apply(dialog.nameText.getText());
        dialog.okButton.setEnabled(message.isEmpty());
    }
}
