package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Makes the file the export target when its radio button is chosen.
 */
class FileSelectionAdapter extends SelectionAdapter {
    final ExportDialog dialog;

    FileSelectionAdapter(ExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectFile();
    }
}
