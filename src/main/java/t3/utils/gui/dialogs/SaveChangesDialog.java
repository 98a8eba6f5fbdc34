package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a stored function's unsaved changes before its tab closes.
 */
public final class SaveChangesDialog {

    private SaveChangesDialog() {
    }

    public static ReadOnlyCheck ask(Shell shell, String title, String message, boolean severalTabs) {
        return ReadOnlyCheck.valueOf(UnsavedChangesDialog.confirm(shell, title, message, severalTabs).name());
    }
}
