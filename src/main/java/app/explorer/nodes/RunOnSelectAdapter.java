package app.explorer.nodes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * SelectionAdapter that lets the context menu refresh its selection before
 * running the supplied action.
 */
class RunOnSelectAdapter extends SelectionAdapter {
    final NavigatorContextMenu target;
    final Runnable onSelect;

    RunOnSelectAdapter(NavigatorContextMenu target, Runnable onSelect) {
        this.target = target;
        this.onSelect = onSelect;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The selection is refreshed first so the action sees the items that are selected when the
        // menu entry is chosen.
        target.refreshSelection();
        onSelect.run();
    }
}
