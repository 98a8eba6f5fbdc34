package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * When a table cell's editor opens: on a double click, on F2 or Enter, when traversing with Tab
 * from another cell, and when the program asks for it. A single click only selects.
 */
public class EditorActivation extends ColumnViewerEditorActivationStrategy {

    public EditorActivation(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
            case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
            case ColumnViewerEditorActivationEvent.TRAVERSAL:
            case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
                return true;
            case ColumnViewerEditorActivationEvent.KEY_PRESSED:
                return event.keyCode == SWT.F2 || event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR;
            default:
                return false;
        }
    }
}
