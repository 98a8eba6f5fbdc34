/*
 * Copies a checkbox's current state into the applyToAllChecked field of an ExportOptionsDialog on
 * every toggle, with checked giving true and unchecked giving false.
 */
package dbtool.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SelectionToggleListener extends SelectionAdapter {
    final Button button;
    final ExportOptionsDialog options;

    SelectionToggleListener(ExportOptionsDialog options, Button button) {
        this.options = options;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        options.applyToAllChecked = button.getSelection();
    }
}
