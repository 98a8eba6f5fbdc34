package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The table view defaults of the preferences: expanding embedded fields into columns, with the
 * note that collections already opened keep their own view.
 */
public class TableViewConfigPage {

    final Button expandEmbeddedFields;

    public TableViewConfigPage(Composite parent) {
        expandEmbeddedFields = new Button(parent, SWT.CHECK);
        expandEmbeddedFields.setText("Expand embedded fields into columns");
        expandEmbeddedFields.addSelectionListener(new ExpandEmbeddedFieldsListener(this, parent));
    }

    public boolean isExpandEmbeddedFields() {
        return expandEmbeddedFields.getSelection();
    }

    public void setExpandEmbeddedFields(boolean expand) {
        expandEmbeddedFields.setSelection(expand);
    }
}
