package t3.utils.gui.preferences.panels;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.properties.AppSettings;

/**
 * The table view defaults of the preferences: expanding embedded fields into columns, with the
 * note that collections already opened keep their own view.
 */
public class TableViewConfigPage extends ViewOptionsPage {

    Button expandEmbeddedFields;

    public TableViewConfigPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void addOptions(AppSettings settings) {
        expandEmbeddedFields = addCheckbox("Expand embedded fields into columns", AppSettings.EXPAND_EMBEDDED_FIELDS,
                settings.isExpandEmbeddedFields());
        expandEmbeddedFields.addSelectionListener(new ExpandEmbeddedFieldsListener(this, container));
    }
}
