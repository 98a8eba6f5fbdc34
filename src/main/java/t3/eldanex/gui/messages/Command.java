package t3.eldanex.gui.messages;

import org.eclipse.swt.widgets.Composite;

/**
 * A message bar inside a panel, telling about the panel's content (for example, why a list is
 * empty).
 */
public class Command extends MessageSinkImpl {

    public Command(Composite parent, int style) {
        super(parent, style, false);
    }
}
