package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Puts the dialog in fresh-state mode: no resume point, the field is typed or picked again. The
 * counterpart of SelectResumePointListener.
 */
class FreshStateListener extends SelectionAdapter {
    final IncrementalOptionsDialog dialog;

    FreshStateListener(final IncrementalOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (dialog.fieldText != null) {
            dialog.fieldText.setEnabled(true);
        }
        if (dialog.fieldCombo != null) {
            dialog.fieldCombo.setEnabled(true);
        }
        dialog.resumePointViewer.setEnabled(false);
        dialog.resumePoint = null;
    }
}
