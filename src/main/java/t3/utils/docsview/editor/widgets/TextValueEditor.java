package t3.utils.docsview.editor.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.EvaluationContext;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.formats.ValueFormat;

/**
 * A one-line text input whose text is read with a format (a number, a date, a document, ...).
 */
public class TextValueEditor extends ValueEditor {

    private final Text text;
    private final ValueFormat format;
    private final EvaluationContext context;
    private final List<Runnable> listeners = new ArrayList<>();
    private ValidationResult result = ValidationResult.valid(null);

    public TextValueEditor(Composite parent, ValueFormat format, EvaluationContext context) {
        super(parent, SWT.NONE);
        this.format = format;
        this.context = context;
        setLayout(new FillLayout());
        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.addModifyListener(e -> {
            validate();
            listeners.forEach(Runnable::run);
        });
        validate();
    }

    private void validate() {
        try {
            result = ValidationResult.valid(format.parse(text.getText()));
        } catch (Exception e) {
            String message = e.getMessage();
            result = ValidationResult.invalid(message == null || message.isBlank() ? "Invalid value" : message);
        }
    }

    @Override
    public Text getText() {
        return text;
    }

    /** Shows the value as the format writes it; listeners run as for a typed change. */
    @Override
    public void setValue(Object value) {
        text.setText(format.format(value, context));
    }

    @Override
    public ValidationResult result() {
        return result;
    }

    @Override
    public void onChange(Runnable listener) {
        listeners.add(listener);
    }
}
