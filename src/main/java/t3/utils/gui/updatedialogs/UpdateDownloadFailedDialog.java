/*
 * An error dialog reporting a failed update download. It shows the system error icon beside a
 * notice that links a support contact, and it offers a single OK button.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Resources2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class UpdateDownloadFailedDialog extends Dialog {

	//****************************************************************************************************************************************
	public UpdateDownloadFailedDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Update Failed");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
		// Two columns hold the icon on the left and the notice on the right, in the order they are
		// created.
		composite.setLayout(LayoutBuilder.createDefaults()
			.numColumns(2)
			.margins(10, 10)
			.build());

		Label icon = new Label(composite, SWT.NONE);
		// The system image belongs to the display, so it is not disposed with this dialog.
		icon.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
		// The icon is indented by 10 horizontally and centered vertically beside the text.
		icon.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.BEGINNING, SWT.CENTER).setIndent(10, 0).build());

		createNotice(composite);
		return composite;
	}

	private void createNotice(Composite composite) {
		Link text = new Link(composite, SWT.NONE);
		// The anchor carries its own target, while the visible text comes from
		// Resources2.SUPPORT_EMAIL, so the two must be kept in step separately.
		text.setText("The update download has failed. Please try again later.\n\n" + "If the issue persists, please contact us at <a href=\"mailto:support@vendor.example\">" + Resources2.SUPPORT_EMAIL + "</a>.");
		text.setLayoutData(GridDataBuilder.createFilled()
			.setGrabExcessSpace(true, false)
			.setAlignment(SWT.CENTER, SWT.CENTER)
			.build());
		WidgetUtils.applyLinkStyle(text);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and also serves as the default.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

}
