package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A global option whose toggle enables the two controls that set it up, and remembers the
 * toggle's state for saving.
 */
public class GlobalOptionsPage {

    final Button toggleButton;
    final Control firstControl;
    final Control secondControl;
    boolean toggleState;

    public GlobalOptionsPage(Composite parent, String label, Control firstControl, Control secondControl) {
        this.toggleButton = new Button(parent, SWT.CHECK);
        this.toggleButton.setText(label);
        this.firstControl = firstControl;
        this.secondControl = secondControl;
        this.toggleButton.addSelectionListener(new SelectionToggleListener(this));
    }

    public boolean getToggleState() {
        return toggleState;
    }

    public void setToggleState(boolean state) {
        toggleState = state;
        toggleButton.setSelection(state);
        firstControl.setEnabled(state);
        secondControl.setEnabled(state);
    }
}
