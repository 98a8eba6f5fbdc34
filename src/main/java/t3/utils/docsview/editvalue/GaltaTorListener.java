package t3.utils.docsview.editvalue;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Called when the user changes option for adding 
 * document changes to collection history.
 */
class GaltaTorListener extends SelectionAdapter {
    final Button historyButton;
    final StageNode dialog;
    
    GaltaTorListener(StageNode p, Button button)
    {
        dialog = p;
        historyButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent se)
    {
        // Stores the checkbox state as an override. It does not change the capture-updates setting
        // itself.
        dialog.galtaTor.setOverride(historyButton.getSelection());
    }
}
