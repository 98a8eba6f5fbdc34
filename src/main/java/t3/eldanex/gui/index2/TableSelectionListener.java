package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.WidgetUtils;

/**
 * Remove field is enabled while exactly one row is selected in an editable dialog.
 */
class TableSelectionListener extends SelectionAdapter {

    final IndexFieldsPanel panel;
    final IndexDialogContext context;

    TableSelectionListener(IndexFieldsPanel panel, IndexDialogContext context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!WidgetUtils.isDisposed(panel.removeItem)) {
            panel.removeItem.setEnabled(!context.isReadOnly() && panel.getSelectedItem() != null);
        }
    }
}
