/*
 * Edits a Code cell value through a ShareApiConfig opened on the cell's shell; on OK the result of
 * buildCode becomes the new value, and on cancel null is returned.
 */
package t3.utils.docsview.editors;

import org.bson.types.Code;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.EvaluationContext;
import t3.utils.docsview.base.CellEditor2;

public class CodeCellEditor extends CellEditor2 {
    protected final EvaluationContext codec;

    public CodeCellEditor(Composite parent, EvaluationContext codec) {
        super(parent);
        this.codec = codec;
    }

    @Override
    protected Object openDialogBox(Control cellEditorWindow) {
        ShareApiConfig editor = new ShareApiConfig(getControl().getShell(), null, getOperation());
        editor.setInput((Code) getValue());
        if (Window.OK == editor.open()) {
            return editor.buildCode();
        } else {
            return null;
        }
    }

    @Override
    protected void updateContents(Object value) {
        // Only Code values get display text from formatForDisplay; null or any other type passes
        // null to the base class.
        String displayString = null;
        if (value != null && value instanceof Code) {
            displayString =  codec.formatForDisplay(value);
        }
        super.updateContents(displayString);
    }

}
