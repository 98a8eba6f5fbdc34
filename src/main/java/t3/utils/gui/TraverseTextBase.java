package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A one-line text field that lets its owner handle the traversal keys (Tab, Return, Escape),
 * for search boxes and table cell editors. Listeners hear of every change of its text.
 */
public abstract class TraverseTextBase extends Composite {

    protected final Text text;

    /** The hint shows while the field is empty; style is the text field's SWT style. */
    protected TraverseTextBase(Composite parent, String hint, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, style | SWT.SINGLE);
        text.setMessage(hint == null ? "" : hint);
        text.addTraverseListener(this::keyTraversed);
    }

    /** Called for each traversal key; set e.doit to false to keep the focus here. */
    public void keyTraversed(TraverseEvent e) {
        traverse(e);
    }

    /** The traversal hook of fields that commit a value; it lets the key through by default. */
    public void traverse(TraverseEvent e) {
        e.doit = true;
    }

    public void addDelayListener(TextChangeListener listener) {
        text.addModifyListener(e -> listener.textChanged());
    }

    /** The trimmed text, empty when only blanks are typed. */
    public Optional<String> findText() {
        String value = text.getText().trim();
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    protected Optional<String> getSearchText() {
        return findText();
    }

    protected Optional<String> pendingValue() {
        return findText();
    }

    protected void clearSearchText() {
        text.setText("");
    }

    protected void clearPending() {
        clearSearchText();
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }
}
