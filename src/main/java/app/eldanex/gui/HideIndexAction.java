package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hide Index / Unhide Index entry: the label was chosen from the index's current state, so
 * choosing it flips that state.
 */
class HideIndexAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;
    final MenuState state;

    HideIndexAction(DatabaseMenuOwner owner, MenuState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.setLogIndexHidden(state.visible);
    }
}
