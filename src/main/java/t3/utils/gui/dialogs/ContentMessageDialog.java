package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog whose area under the message is built by the given function (links,
 * buttons, details).
 */
public class ContentMessageDialog extends MessageDialog {

    private final Function<Composite, Control> content;

    public ContentMessageDialog(Shell shell, String title, Image titleImage, String message, int kind, String[] labels,
            int defaultIndex, Function<Composite, Control> content) {
        super(shell, title, titleImage, message, kind, labels, defaultIndex);
        this.content = content;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        return content.apply(parent);
    }
}
