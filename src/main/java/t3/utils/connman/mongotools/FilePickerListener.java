/*
 * Opens an executable-filtered file dialog from the file picker button. When a file comes back, it
 * switches the owning selector to the custom option and fills its path field.
 */
package t3.utils.connman.mongotools;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.DialogFilters;
import t3.utils.swt.FileDialogBuilder;

class FilePickerListener extends SelectionAdapter {
    final Composite parent;
    final ToolSelector owner;

    FilePickerListener(ToolSelector owner, Composite parent) {
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialogBuilder filePicker = (FileDialogBuilder) new FileDialogBuilder(this.parent.getShell(),
                "Select Executable Path").setFilter(DialogFilters.EXECUTABLE);
        File file = filePicker.open();
        if (file != null) {
            // The picker button is only enabled while the custom option is on, so the field is
            // already editable here; the radios are set directly.
            owner.pathButton.setSelection(false);
            owner.customButton.setSelection(true);
            owner.pathText.setText(file.getAbsolutePath());
            // Puts the caret after the last character so the end of a long path stays visible.
            owner.pathText.setSelection(file.getAbsolutePath().length());
            owner.pathText.setFocus();
        }
    }
}
