package t3.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

/**
 * A path field with a Browse button for a directory; see {@link ConnectionHighlighter}.
 */
public class DirectoryChooser extends ConnectionHighlighter {

    public DirectoryChooser(Composite parent, Consumer<String> onChange, Supplier<String> browse,
            Supplier<String> defaultPath) {
        super(parent, onChange, browse, defaultPath);
    }

    /** Gets the text on every change, valid or not. */
    public void setChangeListener(Consumer<String> listener) {
        addTextListener(listener);
    }

    public void setPath(String path) {
        setText(path);
    }
}
