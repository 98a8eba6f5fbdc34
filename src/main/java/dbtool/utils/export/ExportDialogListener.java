package dbtool.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * The "create new database" radio of the database clash dialog: choosing it copies into a new
 * database under the typed name, so OK is allowed only while that name clashes with nothing.
 */
class ExportDialogListener extends SelectionAdapter {
    final Button button;
    final DatabaseClashDialog dialog;

    ExportDialogListener(DatabaseClashDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Radio buttons fire for deselection too; only the newly selected one changes the mode.
        if (button.getSelection()) {
            dialog.copyMode = CopyMode.CREATE_NEW_TARGET;
            NameModifyListener.checkName(dialog);
        }
    }
}
