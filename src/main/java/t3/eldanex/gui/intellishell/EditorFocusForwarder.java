/*
 * Forwards focus-gained events from the editor to the pane's own focusListener field.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class EditorFocusForwarder extends FocusAdapter {

    final IntelliShellPane owner;

    EditorFocusForwarder(IntelliShellPane editorfocushost) {
        owner = editorfocushost;
    }
    
    public void focusGained(FocusEvent focusevent) {
        owner.focusListener.focusGained(focusevent);
    }
}
