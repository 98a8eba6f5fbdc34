package t3.utils.docsview.editvalue;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Only change type": the fallback input is used, the value input is not.
 */
class ExportSink extends SelectionAdapter {

    final StageNode dialog;

    ExportSink(StageNode dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!dialog.convertButton.getSelection())
            return;
        if (dialog.valueEditor != null)
            dialog.valueEditor.getText().setEnabled(false);
        if (dialog.convertEditor != null)
            dialog.convertEditor.getText().setEnabled(true);
        dialog.createValidator().run();
    }
}
