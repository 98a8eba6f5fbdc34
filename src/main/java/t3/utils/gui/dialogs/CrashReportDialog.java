package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseChecker;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Shown at start when the previous session ended in a crash: it says so and offers to contact
 * support, whom the log file helps to find the cause.
 */
public class CrashReportDialog extends BaseDialog {

    public CrashReportDialog(Shell parent) {
        super(parent, false);
        setDialogTitle("Unexpected Shutdown");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().setMargins(15, 15).build());
        Label text = new Label(area, SWT.WRAP);
        text.setText(LicenseChecker.getProductName() + " closed unexpectedly during your last session.\n\n"
                + "If this happens again, please contact our support team and attach the log file, so we can "
                + "find the cause.");
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.widthHint = WidgetUtils.scaleWidth(420);
        text.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        addSupportButton(parent);
        addButtonBarSpacer(parent);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
