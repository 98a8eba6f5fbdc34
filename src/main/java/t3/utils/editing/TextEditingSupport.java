package t3.utils.editing;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing support whose cells are edited as plain text; subclasses say which rows may be edited
 * and how the text is read and written back.
 */
public abstract class TextEditingSupport extends EditingSupport {

    private final TextCellEditor editor;

    protected TextEditingSupport(ColumnViewer viewer) {
        super(viewer);
        this.editor = new TextCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }
}
