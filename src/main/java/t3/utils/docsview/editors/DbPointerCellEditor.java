/*
 * Edits a database pointer or DBRef cell through a ScopedPropertyStore, and returns buildDbRef on
 * OK or null on cancel.
 */
package t3.utils.docsview.editors;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.DocumentConverter;
import t3.utils.EvaluationContext;
import t3.utils.docsview.base.CellEditor2;

/**
 * Cell editor for DBRef values.
 */
public class DbPointerCellEditor extends CellEditor2 {
    protected final EvaluationContext converter;

    public DbPointerCellEditor(Composite parent, EvaluationContext converter) {
        super(parent);
        this.converter = converter;
    }

    @Override
    protected Object openDialogBox(Control cellEditorWindow) {
        ScopedPropertyStore editor = new ScopedPropertyStore(getControl().getShell(), converter, getOperation());
        Object o = getValue();
        // A BsonDbPointer is converted to a DBRef first, so the editor receives a DBRef; other
        // values are passed unchanged.
        if (o instanceof BsonDbPointer) {
            o = DocumentConverter.toDbRef((BsonDbPointer) o);
        }
        editor.setInput(o);
        if (Window.OK == editor.open()) {
            return editor.buildDbRef();
        } else {
            return null;
        }
    }

    @Override
    protected void updateContents(Object value) {
        // Display text comes from formatForDisplay only for DBRef values; null or any other value,
        // including an unconverted BsonDbPointer, shows null.
        String displayString = null;
        if (value != null && value instanceof DBRef) {
            displayString = converter.formatForDisplay(value);
        }
        super.updateContents(displayString);
    }

}
