package t3.utils.docsview.editvalue;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * When the Edit Value dialog comes up, the value input takes the focus with its text selected, so
 * typing replaces the value.
 */
class ConnectionPanel extends ShellAdapter {

    final StageNode dialog;

    ConnectionPanel(StageNode dialog) {
        this.dialog = dialog;
    }

    @Override
    public void shellActivated(ShellEvent e) {
        if (dialog.valueEditor != null && !dialog.valueEditor.isDisposed() && dialog.forceButton.getSelection()) {
            dialog.valueEditor.getText().setFocus();
            dialog.valueEditor.getText().selectAll();
        }
    }
}
