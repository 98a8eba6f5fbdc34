package app.export.dialog;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Lets the user pick the CSV file to write; the path field (and with it the dialog's file path)
 * takes the chosen file. Cancelling the picker keeps the path.
 */
class FilePickerSelectionAdapter extends SelectionAdapter {
    final ExportDialog dialog;
    final Composite parent;

    FilePickerSelectionAdapter(ExportDialog dialog, Composite parent) {
        this.dialog = dialog;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.SAVE);
        fileDialog.setFilterExtensions(new String[] {"*.csv", "*.*"});
        fileDialog.setOverwrite(true);
        File current = new File(dialog.filePathText.getText());
        if (current.getParentFile() != null) {
            fileDialog.setFilterPath(current.getParent());
        }
        fileDialog.setFileName(current.getName());
        String chosen = fileDialog.open();
        if (chosen != null) {
            dialog.filePathText.setText(chosen);
        }
    }
}
