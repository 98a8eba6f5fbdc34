package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.capture.CaptureSettings;

/**
 * The collection-history choice the value dialogs show while history is on: whether the
 * documents this edit changes are added to the history. It can be changed only when history is
 * forced, paused and set to record updates; the dialog's listener passes a change to the settings.
 */
final class HistoryOption {

    private HistoryOption() {
    }

    /** The check box, or null when history is off and nothing is shown. */
    static Button create(Composite parent, CaptureSettings operation) {
        if (operation == null || !operation.getStarted())
            return null;
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        boolean changeable = operation.getForced() && operation.getPaused() && operation.getCaptureUpdates();
        Button button = new Button(panel, SWT.CHECK);
        button.setText("Add documents updated through this operation to Collection History.");
        button.setEnabled(changeable);
        button.setSelection(operation.getCaptureUpdates());
        Label note = new Label(panel, SWT.WRAP);
        note.setText("This may increase the time necessary to complete this operation.");
        note.setEnabled(changeable);
        return button;
    }
}
