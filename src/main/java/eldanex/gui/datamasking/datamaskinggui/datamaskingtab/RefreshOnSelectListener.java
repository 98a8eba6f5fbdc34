/*
 * On each selection of the attached widget, calls redo on the given composite's masking member and
 * then notifies its model's observers, so observers see the state after redo.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOnSelectListener extends SelectionAdapter {

    final DataMaskingComposite path;

    RefreshOnSelectListener(DataMaskingComposite path) {
        this.path = path;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        path.masking.redo();
        path.model.notifyObservers();
    }
}
