package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Makes the clipboard the export target when its radio button is chosen.
 */
class ClipboardSelectionAdapter extends SelectionAdapter {
    final ExportDialog dialog;

    ClipboardSelectionAdapter(ExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectClipboard();
    }
}
