package t3.utils.gui;

import org.eclipse.swt.widgets.Combo;

/**
 * Reaches the SWT combo inside an ObjectCombo, for code that needs the plain widget (test ids).
 */
public final class ObjectComboSupport {

    private ObjectComboSupport() {
    }

    public static Combo getCombo(ObjectCombo combo) {
        return combo.getCombo();
    }
}
