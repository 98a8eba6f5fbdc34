package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only message of an info box that may carry styles (bold parts, colours) and wraps
 * when created with SWT.WRAP.
 */
public class MessageText extends StyledText {

    public MessageText(Composite parent, int style) {
        super(parent, style | SWT.READ_ONLY | SWT.MULTI);
        setEditable(false);
        setCaret(null);
    }

    @Override
    public void setText(String text) {
        super.setText(text == null ? "" : text);
    }

    /** Shows the string's text with its style ranges. */
    public void setStyledText(StyledString text) {
        super.setText(text.getString());
        setStyleRanges(text.getStyleRanges());
        getParent().layout(true);
    }
}
