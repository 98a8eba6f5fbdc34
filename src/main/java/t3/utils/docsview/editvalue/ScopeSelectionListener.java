package t3.utils.docsview.editvalue;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows what the chosen scope does as the scope combo's tooltip.
 */
class ScopeSelectionListener extends SelectionAdapter {

    final StageNode dialog;

    ScopeSelectionListener(StageNode dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = dialog.scopeCombo.getSelectionIndex();
        if (index >= 0 && index < dialog.scopeOptions.size())
            dialog.scopeCombo.setToolTipText(String.valueOf(dialog.scopeOptions.get(index).description));
    }
}
