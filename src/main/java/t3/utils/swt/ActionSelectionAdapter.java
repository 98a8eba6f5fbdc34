/*
 * Forwards every widget selection to its CompareCallback by calling execute, ignoring the event's
 * details.
 */
package t3.utils.swt;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {
    final CompareCallback callback;

    ActionSelectionAdapter(CompareCallback cb) {
        callback = cb;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        callback.execute();
    }
}
