package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns incremental execution on for the unit when its radio button is chosen.
 */
class EnableIncrementalListener extends SelectionAdapter {
    final IncrementalOptionsDialog dialog;

    EnableIncrementalListener(final IncrementalOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        dialog.updateState(true);
    }
}
