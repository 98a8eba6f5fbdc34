package t3.eldanex.gui.messages;

import org.eclipse.swt.widgets.Composite;

/**
 * A bar that says what a preview shows is out of date, until it is brought up to date.
 */
public class OutOfDateBar extends MessageSinkImpl {

    public OutOfDateBar(Composite parent, int style, boolean topBorder) {
        super(parent, style, topBorder);
    }

    public void show(MessageId id, String text) {
        showWarning(id, text);
    }

    public void hide(MessageId id) {
        dismiss(id);
    }
}
