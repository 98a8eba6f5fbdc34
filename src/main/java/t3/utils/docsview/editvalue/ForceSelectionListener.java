package t3.utils.docsview.editvalue;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Always change value": the value input is used, the fallback input is not.
 */
class ForceSelectionListener extends SelectionAdapter {

    final StageNode dialog;

    ForceSelectionListener(StageNode dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!dialog.forceButton.getSelection())
            return;
        if (dialog.valueEditor != null)
            dialog.valueEditor.getText().setEnabled(true);
        if (dialog.convertEditor != null)
            dialog.convertEditor.getText().setEnabled(false);
        dialog.createValidator().run();
    }
}
