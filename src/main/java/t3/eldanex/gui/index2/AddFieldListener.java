package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.index.options.IndexType;

/**
 * Add field: adds the field named in the drop-down with the chosen index type. The wildcard entry
 * of the drop-down stands for the "$**" key.
 */
class AddFieldListener extends SelectionAdapter {

    final IndexFieldsPanel panel;
    final IndexDialogContext context;

    AddFieldListener(IndexFieldsPanel panel, IndexDialogContext context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String name = panel.fieldCombo.getText().trim();
        IndexType type = IndexType.fromDescription(panel.typeCombo.getText());
        if (StringUtils.isEmpty(name) || type == null) {
            return;
        }
        if (name.startsWith("$**")) {
            name = "$**";
        }
        panel.addField(name, type);
        panel.fieldCombo.setText("");
    }
}
