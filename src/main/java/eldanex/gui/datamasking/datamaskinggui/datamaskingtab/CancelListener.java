/*
 * Forwards each selection event on its widget to cancel() on the DialogHandler given at
 * construction, which does all the work.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelListener extends SelectionAdapter {

    final DialogHandler handler;

    CancelListener(DialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.cancel();
    }
}
