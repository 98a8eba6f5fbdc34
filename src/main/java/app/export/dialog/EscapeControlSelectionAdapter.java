package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Keeps the dialog's escape-control-characters option in step with its checkbox.
 */
class EscapeControlSelectionAdapter extends SelectionAdapter {
    final ExportDialog dialog;
    final Button checkbox;

    EscapeControlSelectionAdapter(ExportDialog dialog, Button checkbox) {
        this.dialog = dialog;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.escapeControl = checkbox.getSelection();
    }
}
