/*
 * An error dialog shown when the update server cannot be reached. It places the system error icon
 * next to a notice that names the product, asks the user to retry and links a support contact, and
 * it offers only an OK button.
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

import t3.utils.LicenseChecker;
import t3.utils.Resources2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class UpdateServerUnreachableDialog extends Dialog {

	//****************************************************************************************************************************************
	public UpdateServerUnreachableDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Failed to reach update server");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
		// Two columns put the icon to the left of the notice. The margins and spacing here are
		// wider than the plain 10 by 10 margins of the download-failed dialog.
		composite.setLayout(LayoutBuilder.createDefaults()
			.numColumns(2)
			.extendedMargins(20, 20, 20, 10)
			.spacing(10, 10)
			.build());

		Label icon = new Label(composite, SWT.NONE);
		// This is a display-owned system image, so it is not disposed with the dialog.
		icon.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
		icon.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.BEGINNING, SWT.CENTER).build());

		createNotice(composite);
		return composite;
	}

	private void createNotice(Composite composite) {
		Link text = new Link(composite, SWT.NONE);
		// The product name comes from LicenseChecker.getFullName when the dialog is built. The
		// mail anchor's target and the address shown from Resources2.SUPPORT_EMAIL are separate
		// strings.
		text.setText(LicenseChecker.getFullName() + " failed to reach the update server. " +
			"Please check your connection and try again later.\n\n" + "If the issue persists, please contact us at <a href=\"mailto:support@vendor.example\">" + Resources2.SUPPORT_EMAIL + "</a>.");
		text.setLayoutData(GridDataBuilder.createFilled()
			.setGrabExcessSpace(true, false)
			.setAlignment(SWT.CENTER, SWT.CENTER)
			.build());
		// Link styling is applied once the text is set, as in the download-failed dialog.
		WidgetUtils.applyLinkStyle(text);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and also serves as the default.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

}
