package t3.utils.docsview.base;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.capture.CaptureSettings;

/**
 * A table cell editor that edits its value in a dialog (the "..." button of the cell). The
 * history settings of the collection go with the edit, so the dialog can offer to record it.
 */
public abstract class CellEditor2 extends DialogCellEditor {

    private CaptureSettings operation = CaptureSettings.create();

    protected CellEditor2(Composite parent) {
        super(parent);
    }

    public CaptureSettings getOperation() {
        return operation;
    }

    public void setOperation(CaptureSettings operation) {
        this.operation = operation == null ? CaptureSettings.create() : operation;
    }
}
