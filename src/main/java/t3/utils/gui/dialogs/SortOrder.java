package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with the unsaved changes of a script or query tab before it closes; a script
 * can also be saved to a file.
 */
public final class SortOrder {

    private SortOrder() {
    }

    public static SaveChoice prompt(Shell shell, String title, String message, boolean severalTabs, boolean hideSaveAs,
            boolean isQuery) {
        return UnsavedChangesDialog.ask(shell, title, message, severalTabs, !hideSaveAs,
                isQuery ? "&Save Query" : "&Save");
    }
}
