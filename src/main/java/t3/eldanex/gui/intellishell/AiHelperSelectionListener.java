package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "AI Helper" check item: shows or hides the AI helper beside the editor. */
class AiHelperSelectionListener extends SelectionAdapter {

    final IntelliShellPane owner;

    AiHelperSelectionListener(IntelliShellPane pane) {
        owner = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.toggleAiHelper();
    }
}
