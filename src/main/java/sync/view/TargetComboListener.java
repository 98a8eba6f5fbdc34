package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the pair chosen in the panel's source and target combos whenever either choice changes.
 */
class TargetComboListener extends SelectionAdapter {
    final DocumentMatchPanel panel;

    TargetComboListener(DocumentMatchPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.fireSelectedDifference();
    }
}
