/*
 * Handles selection of the resume-point radio in IncrementalOptionsDialog. It disables whichever
 * field input exists and enables the resume point viewer. It then copies the viewer's current
 * selection into the dialog's resumePoint.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.pylo.registry.PyloField;

class SelectResumePointListener extends SelectionAdapter {
    final IncrementalOptionsDialog dialog;

    SelectResumePointListener(final IncrementalOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (dialog.fieldText != null) {
            dialog.fieldText.setEnabled(false);
        }

        if (dialog.fieldCombo != null) {
            dialog.fieldCombo.setEnabled(false);
        }

        dialog.resumePointViewer.setEnabled(true);

        // resumeField is not touched here; only the viewer's selection callback sets it from a
        // point.
        dialog.resumePoint = (PyloField) dialog.resumePointViewer.getSelectedItem();
    }
}
