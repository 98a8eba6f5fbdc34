/*
 * Edits a binary cell value through a StageNode opened on the cell's shell, and shows the value as
 * text formatted by the EvaluationContext. The current value is turned into a Binary before it is
 * handed to the editor, and the rebuilt Binary is returned on OK, or null otherwise.
 */
package t3.utils.docsview.editors;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.utils.EvaluationContext;
import t3.utils.docsview.base.CellEditor2;

public class BinaryCellEditor extends CellEditor2 {
    protected final EvaluationContext codec;

    public BinaryCellEditor(Composite parent, EvaluationContext codec) {
        super(parent);
        this.codec = codec;
    }

    @Override
    protected Object openDialogBox(Control cellEditorWindow) {
        StageNode editor = new StageNode(getControl().getShell(), null, getOperation());
        Object value = getValue();
        // An empty cell starts the editor with a zero-length Binary instead of null.
        if (null == value) value = new Binary(new byte[0]);

        // support editing byte[] as if they were Binary Generic type
        if (value instanceof byte[]) {
            value = new Binary(BsonBinarySubType.BINARY, (byte[]) value);
        } else if (!(value instanceof Binary)) {
            // A value that is neither Binary nor byte[] is logged, and the editor is never opened.
            Logger.error("Unexpected class returned as value. Expected Binary got {0}", value.getClass());
            return null;
        }

        editor.setInput((Binary) value);
        if (Window.OK == editor.open()) {
            return editor.buildBinary();
        } else {
            return null;
        }
    }

    @Override
    protected void updateContents(Object value) {
        // A null value shows the literal text "null"; any other value is rendered by
        // formatValue(value, true).
        String displayString = "null";

        if (value != null) {
            displayString = codec.formatValue(value, true);
        }
        super.updateContents(displayString);
    }
}
