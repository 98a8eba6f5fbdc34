package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.LayoutBuilder;
import t3.utils.transfer.Placeholder;

/**
 * A field for a file path with a Browse button. Every change is checked: a path holding one of the
 * characters &lt; &gt; : " | ? * (a drive letter's colon aside) is invalid, shown in the error
 * colour with the error message as tooltip, and not passed on. A valid path goes to the change
 * callback. Text listeners get every change, valid or not. Emptying the field and leaving it
 * puts the default path back.
 */
public class ConnectionHighlighter extends Composite {

    private static final String INVALID_CHARACTERS = "<>:\"|?*";

    private final Text text;
    private final Consumer<String> onChange;
    private final Supplier<String> defaultPath;
    private final List<Consumer<String>> textListeners = new ArrayList<>();
    private Consumer<Boolean> validityListener;
    private String errorMessage;
    private String extension;

    /**
     * @param onChange gets each valid path
     * @param browse asks the user for a path (a file dialog); null when cancelled
     * @param defaultPath the path the field falls back to when emptied
     */
    public ConnectionHighlighter(Composite parent, Consumer<String> onChange, Supplier<String> browse,
            Supplier<String> defaultPath) {
        super(parent, SWT.NONE);
        this.onChange = onChange;
        this.defaultPath = defaultPath;
        setLayout(LayoutBuilder.create().setColumns(2).setMargins(0, 0).build());
        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.addModifyListener(e -> changed());
        text.addListener(SWT.FocusOut, e -> {
            if (text.getText().isBlank() && defaultPath != null) {
                setText(defaultPath.get());
            }
        });
        Button button = new Button(this, SWT.PUSH);
        button.setText("Browse...");
        button.addListener(SWT.Selection, e -> {
            String chosen = browse == null ? null : browse.get();
            if (chosen != null) {
                setText(withExtension(chosen));
            }
        });
    }

    /** A chosen file without the expected extension gets it appended. */
    private String withExtension(String path) {
        if (extension == null || extension.isEmpty() || path.toLowerCase().endsWith(extension.toLowerCase())) {
            return path;
        }
        return path + extension;
    }

    private void changed() {
        String value = text.getText();
        boolean valid = isValidPath(value);
        text.setForeground(valid ? null : ColorRegistry.getErrorColor());
        text.setToolTipText(valid ? null : errorMessage);
        if (validityListener != null) {
            validityListener.accept(valid);
        }
        for (Consumer<String> listener : textListeners) {
            listener.accept(value);
        }
        if (valid && onChange != null) {
            onChange.accept(value);
        }
    }

    /** Non-blank and free of the characters no file system accepts in a name. */
    static boolean isValidPath(String path) {
        if (path == null || path.isBlank()) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            boolean driveColon = c == ':' && i == 1 && Character.isLetter(path.charAt(0));
            if (INVALID_CHARACTERS.indexOf(c) >= 0 && !driveColon) {
                return false;
            }
        }
        return true;
    }

    public void setValidityListener(Consumer<Boolean> listener) {
        this.validityListener = listener;
    }

    public void addTextListener(Consumer<String> listener) {
        textListeners.add(listener);
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    /** The extension, such as ".js", a browsed file is given when it lacks it. */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setText(String value) {
        text.setText(value == null ? "" : value);
    }

    public String getText() {
        return text.getText();
    }

    /** Inserts the placeholder's key (e.g. ${time}) at the caret; it is replaced when the file is written. */
    public void select(Placeholder placeholder) {
        text.insert(placeholder.getKey());
        text.setFocus();
    }
}
