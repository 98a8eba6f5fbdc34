/*
 * Forwards every selection of one SWT button to its ButtonRow and passes that button along, so a
 * single row handler can tell which of its buttons fired.
 */
package t3.utils.gui.preferences.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ButtonSelectionListener extends SelectionAdapter {

    final ButtonRow handler;
    final Button button;

    ButtonSelectionListener(ButtonRow buttonRowComposite, Button button) {
        this.handler = buttonRowComposite;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.onButtonSelected(button);
    }

}
