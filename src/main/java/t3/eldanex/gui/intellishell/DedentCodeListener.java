package t3.eldanex.gui.intellishell;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Unindent Code": moves the lines of the selection, or the caret's line, one indent step to the
 * left, the counterpart of IndentCodeListener.
 */
class DedentCodeListener extends SelectionAdapter {

    final EditorToolbar toolbar;

    DedentCodeListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        SourceViewer viewer = toolbar.editor.getSourceViewer();
        // The viewer removes one of its indent prefixes (a tab or a tab width of spaces) from
        // each line, as one undoable change.
        if (viewer.canDoOperation(ITextOperationTarget.SHIFT_LEFT)) {
            viewer.doOperation(ITextOperationTarget.SHIFT_LEFT);
        }
    }
}
