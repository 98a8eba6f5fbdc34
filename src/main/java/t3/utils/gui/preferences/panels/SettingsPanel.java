package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A preference row whose check box enables the control that depends on it (a limit field, a
 * path).
 */
public class SettingsPanel {

    final Button checkbox;
    final Control dependentControl;

    public SettingsPanel(Composite parent, String label, Control dependentControl) {
        this.checkbox = new Button(parent, SWT.CHECK);
        this.checkbox.setText(label);
        this.dependentControl = dependentControl;
        this.checkbox.addSelectionListener(new ToggleEnabledListener(this));
    }

    /** Ticks the box and enables the dependent control to match. */
    public void setSelection(boolean selected) {
        checkbox.setSelection(selected);
        dependentControl.setEnabled(selected);
    }

    public boolean getSelection() {
        return checkbox.getSelection();
    }
}
