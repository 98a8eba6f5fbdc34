package t3.utils.export.widgets;

import static t3.utils.swt.GridDataBuilder.create;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class CursorTimeoutOption extends Composite {

    /**
     * Option to disable the idle cursor timeout while exporting. The checkbox is checked by default.
     *
     * @param parent Parent composite.
     * @param style Style bits of this composite.
     */
    private Button disableButton;

    public CursorTimeoutOption(Composite parent, int style) {
        super(parent, style);
        initLayout();
    }

    private void initLayout() {
        setLayout(LayoutBuilder.createCompact().setColumns(2).build());
        setLayoutData(create().build());

        // Starts checked, so cursors do not time out by default.
        disableButton = new Button(this, SWT.CHECK);
        disableButton.setText("Disable cursor timeout");
        disableButton.setSelection(true);

        // The help text sits on the whole composite and says when the box should be unchecked.
        WidgetUtils.setHelpText(this, "Disables MongoDB idle cursor timeout. This ensures a cursor never times out in the middle"
            + " of an operation.\n(Uncheck this if you encounter issues with zombie cursors after exporting)", 200);
    }

    /** Whether the export's cursors are to be kept from timing out. */
    public boolean isTimeoutDisabled() {
        return disableButton.getSelection();
    }
}
