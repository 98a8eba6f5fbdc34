package app.utils.docsview;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

/**
 * A table viewer that tells selection listeners whether the selection they hear of was made by
 * the user or set by the program.
 */
public class DocumentTableViewer extends TableViewer {

    private boolean settingSelection;

    public DocumentTableViewer(Table table) {
        super(table);
    }

    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        settingSelection = true;
        try {
            super.setSelection(selection, reveal);
        } finally {
            settingSelection = false;
        }
    }

    /** False while the program sets the selection, true for a selection the user made. */
    public boolean isUserSelection() {
        return !settingSelection;
    }
}
