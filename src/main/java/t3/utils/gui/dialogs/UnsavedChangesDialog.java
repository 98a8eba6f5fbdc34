package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a tab's unsaved changes before it closes. When several tabs close, the
 * user can also drop the changes of all of them at once.
 */
public final class UnsavedChangesDialog {

    private UnsavedChangesDialog() {
    }

    public static SaveChoice confirm(Shell shell, String title, String message, boolean severalTabs) {
        return ask(shell, title, message, severalTabs, false, "&Save");
    }

    /**
     * The dialog with Save, optionally Save as File, Don't Save, optionally Don't Save Any, and
     * Cancel; closing the window cancels.
     */
    static SaveChoice ask(Shell shell, String title, String message, boolean severalTabs, boolean saveAsFile,
            String saveLabel) {
        List<String> labels = new ArrayList<>();
        List<SaveChoice> choices = new ArrayList<>();
        labels.add(saveLabel);
        choices.add(SaveChoice.SAVE);
        if (saveAsFile) {
            labels.add("Save as &File...");
            choices.add(SaveChoice.SAVE_AS_FILE);
        }
        labels.add("&Don't Save");
        choices.add(SaveChoice.DISCARD);
        if (severalTabs) {
            labels.add("Don't Save &Any");
            choices.add(SaveChoice.DISCARD_ALL);
        }
        labels.add(IDialogConstants.CANCEL_LABEL);
        choices.add(SaveChoice.CANCEL);
        int answer = MessageDialogs.open(shell, title, message, MessageDialog.QUESTION, labels.toArray(new String[0]), 0);
        return answer < 0 ? SaveChoice.CANCEL : choices.get(answer);
    }
}
