package t3.utils.gui.preferences.panels;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.LayoutBuilder;

/**
 * A row of buttons of a preference page; the handler is told which one was pressed.
 */
public class ButtonRow extends Composite {

    private final Consumer<Button> handler;

    public ButtonRow(Composite parent, Consumer<Button> handler, String... labels) {
        super(parent, SWT.NONE);
        this.handler = handler;
        setLayout(LayoutBuilder.create().setColumns(labels.length).build());
        for (String label : labels) {
            Button button = new Button(this, SWT.PUSH);
            button.setText(label);
            button.addSelectionListener(new ButtonSelectionListener(this, button));
        }
    }

    void onButtonSelected(Button button) {
        handler.accept(button);
    }
}
