package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove field: takes the selected row out of the keys.
 */
class RemoveFieldListener extends SelectionAdapter {

    final IndexFieldsPanel panel;
    final IndexDialogContext context;

    RemoveFieldListener(IndexFieldsPanel panel, IndexDialogContext context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.removeSelectedField();
        panel.removeItem.setEnabled(false);
    }
}
