package t3.utils.swt;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing of a cell by choosing one of the options the row allows from a drop-down.
 */
public abstract class TreeProvider extends EditingSupport {

    protected TreeProvider(ColumnViewer viewer) {
        super(viewer);
    }

    /** The options offered for the row. */
    protected abstract Object[] getElements(Object row);

    protected abstract Object getOptionValue(Object row);

    protected abstract void setOptionValue(Object row, Object option);

    /** How an option is shown. */
    protected abstract String getText(Object option);

    @Override
    protected CellEditor getCellEditor(Object row) {
        ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
        editor.setContentProvider(ArrayContentProvider.getInstance());
        editor.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object option) {
                return TreeProvider.this.getText(option);
            }
        });
        editor.setInput(getElements(row));
        return editor;
    }

    @Override
    protected boolean canEdit(Object row) {
        return getElements(row).length > 0;
    }

    @Override
    protected Object getValue(Object row) {
        return getOptionValue(row);
    }

    /** Nothing chosen (the drop-down closed empty) leaves the row as it is. */
    @Override
    protected void setValue(Object row, Object option) {
        if (option != null) {
            setOptionValue(row, option);
            getViewer().update(row, null);
        }
    }
}
