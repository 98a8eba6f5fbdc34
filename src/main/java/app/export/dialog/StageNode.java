package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Keeps the dialog's leave-null-fields-empty option in step with its checkbox.
 */
class StageNode extends SelectionAdapter {
    final ExportDialog dialog;
    final Button checkbox;

    StageNode(ExportDialog dialog, Button checkbox) {
        this.dialog = dialog;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.nullsEmpty = checkbox.getSelection();
    }
}
