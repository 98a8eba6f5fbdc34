package t3.utils.docsview.editor.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editor.ValidationResult;

/**
 * An input for one value: the text the user types, checked on every change. Listeners added with
 * onChange run after each change, when result() already tells the new value or what is wrong.
 */
public abstract class ValueEditor extends Composite {

    protected ValueEditor(Composite parent, int style) {
        super(parent, style);
    }

    public abstract Text getText();

    public abstract void setValue(Object value);

    public abstract ValidationResult result();

    public abstract void onChange(Runnable listener);
}
