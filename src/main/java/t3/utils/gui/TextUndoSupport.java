package t3.utils.gui;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.custom.StyledText;

import t3.utils.editor.EditorContext;

/**
 * Undo and redo for the text widget of a code editor; a text widget of no code editor has no
 * history, and the request is answered with a beep.
 */
public final class TextUndoSupport {

    private TextUndoSupport() {
    }

    public static void undo(StyledText text) {
        run(text, ITextOperationTarget.UNDO);
    }

    public static void redo(StyledText text) {
        run(text, ITextOperationTarget.REDO);
    }

    private static void run(StyledText text, int operation) {
        Object editor = text.getData(EditorContext.class.getName());
        if (editor instanceof EditorContext && ((EditorContext) editor).getViewer().canDoOperation(operation)) {
            ((EditorContext) editor).getViewer().doOperation(operation);
        } else {
            text.getDisplay().beep();
        }
    }
}
