package t3.utils.docsview.base;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.EvaluationContext;

/**
 * A dialog that edits one value of a type the table cannot edit in place (a document, code, a
 * binary, a reference). The value is handed in with setInput before the dialog opens, and read
 * back with getEditedValue after OK.
 */
public abstract class ValueEditorDialog extends Dialog {

    protected final EvaluationContext codec;

    protected ValueEditorDialog(Shell parentShell, EvaluationContext codec) {
        super(parentShell);
        this.codec = codec;
    }

    public abstract void setInput(Object value);

    public abstract Object getEditedValue();
}
