package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The strip above a documents view naming where the documents come from (connection, database,
 * collection), with one option check box whose state listeners hear.
 */
public class ConnectionPanel extends Composite {

    /** The option's state, mirrored from the check box. */
    final Option optionToggle = new Option();
    private final Label source;

    public ConnectionPanel(Composite parent, String optionText) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        source = new Label(this, SWT.NONE);
        source.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button checkbox = new Button(this, SWT.CHECK);
        checkbox.setText(optionText);
        checkbox.addSelectionListener(new ToggleSelectionListener(this, checkbox));
    }

    public void setSource(String connectionName, String database, String collection) {
        source.setText(connectionName + "  \u203a  " + database + "." + collection);
        layout(true);
    }

    public boolean isOptionSelected() {
        return optionToggle.isSelected();
    }

    public void addOptionListener(Consumer<Boolean> listener) {
        optionToggle.listeners.add(listener);
    }

    /** A boolean option that tells its listeners when it changes. */
    static final class Option {
        private boolean selected;
        private final List<Consumer<Boolean>> listeners = new ArrayList<>();

        void setSelected(boolean selected) {
            if (this.selected != selected) {
                this.selected = selected;
                listeners.forEach(listener -> listener.accept(selected));
            }
        }

        boolean isSelected() {
            return selected;
        }
    }
}
