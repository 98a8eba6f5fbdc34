/*
 * Adds or removes one FocusListener on a control and on all its descendants by walking the widget
 * tree depth first, so focus anywhere inside a composite reaches the same listener.
 */
package t3.eldanex.gui.scriptutil;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FocusListenerUtils {
    public static void addFocusListenerRecursively(Control control, FocusListener focusListener) {
        control.addFocusListener(focusListener);
        if (control instanceof Composite) {
            Composite composite = (Composite) control;
            // Only children that exist at call time are visited; controls created later get no
            // listener.
            for (Control child : composite.getChildren()) {
                addFocusListenerRecursively(child, focusListener);
            }
        }
    }
    private static void removeFocusListenerRecursively(Control control, FocusListener focusListener) {
        control.removeFocusListener(focusListener);
        if (control instanceof Composite) {
            Composite composite = (Composite) control;
            for (Control child : composite.getChildren()) {
                removeFocusListenerRecursively(child, focusListener);
            }
        }
    }
}
