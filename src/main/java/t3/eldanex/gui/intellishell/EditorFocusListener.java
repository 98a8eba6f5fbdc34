package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Query assist pauses while a statement runs (IntelliShellPane.applyQuery); it resumes when the
 * user comes back to the editor.
 */
class EditorFocusListener extends FocusAdapter {

    final IntelliShellPane owner;

    EditorFocusListener(IntelliShellPane pane) {
        owner = pane;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.resumeAssist();
    }
}
