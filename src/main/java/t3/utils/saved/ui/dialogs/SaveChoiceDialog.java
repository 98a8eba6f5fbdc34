package t3.utils.saved.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.querymanager.SaveAction;

/**
 * Asks whether the loaded saved query is overwritten or the editor text saved as a new one.
 */
public final class SaveChoiceDialog {

    private SaveChoiceDialog() {
    }

    /**
     * @param name     the display name of the loaded saved item
     * @param typeName the kind of item, e.g. "SQL query"
     * @return SAVE to overwrite, SAVE_AS for a new item, CANCEL when the dialog was closed
     */
    public static SaveAction ask(Shell shell, String name, String typeName) {
        MessageDialog dialog = new MessageDialog(shell, "Save " + typeName, null,
                "The " + typeName + " \"" + name + "\" was loaded into this tab. Overwrite it or save a new " + typeName + "?",
                MessageDialog.QUESTION, 0, "Overwrite", "Save as new", "Cancel");
        switch (dialog.open()) {
            case 0:
                return SaveAction.SAVE;
            case 1:
                return SaveAction.SAVE_AS;
            default:
                return SaveAction.CANCEL;
        }
    }
}
