package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns incremental execution off for the unit when its radio button is chosen.
 */
class DisableIncrementalListener extends SelectionAdapter {
    final IncrementalOptionsDialog dialog;

    DisableIncrementalListener(final IncrementalOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        dialog.updateState(false);
    }
}
