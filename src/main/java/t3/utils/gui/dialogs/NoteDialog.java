package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Edits the free-text note of a tree node, over several lines.
 */
public class NoteDialog extends InputDialog {

    public NoteDialog(Shell shell, String title, String message, String note) {
        super(shell, title, message, note == null ? "" : note, null, true);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
}
