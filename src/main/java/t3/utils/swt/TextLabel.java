package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * A single line of text that looks like a label but whose text can be selected and copied: it
 * is read-only, has no caret and takes its parent's background.
 */
public class TextLabel extends StyledText {

    public TextLabel(Composite parent, int style) {
        super(parent, style | SWT.SINGLE | SWT.READ_ONLY);
        setEditable(false);
        setCaret(null);
        setBackground(parent.getBackground());
    }

    @Override
    public void setText(String text) {
        super.setText(text == null ? "" : text);
    }
}
