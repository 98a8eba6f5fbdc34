package t3.eldanex.gui.intellishell.task.ui;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.intellishell2.ConnTreeSelectionDialog;
import t3.utils.export.source.ExportSource;

/**
 * Asks for the collection a new IntelliShell script task starts with, when none is selected in the
 * connection tree: the connection tree dialog of the script units.
 */
public class ScriptTaskCollectionDialog extends ConnTreeSelectionDialog {

    public ScriptTaskCollectionDialog(Shell parent, ExportSource source) {
        super(parent, source);
    }

    /** The source picked, or null when the dialog was cancelled. */
    public ExportSource getSelectedCollection() {
        return getSelectedConnection();
    }
}
