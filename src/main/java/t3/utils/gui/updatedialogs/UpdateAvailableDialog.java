/*
 * A notice dialog telling the user that a new release exists and that a license renewal is needed
 * to keep receiving updates. It shows one link whose selection is handed to RenewalLinkListener,
 * and it offers only an OK button.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseChecker;
import t3.utils.Resources2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class UpdateAvailableDialog extends Dialog {

	private String version;

	//****************************************************************************************************************************************
	public UpdateAvailableDialog(Shell parentShell, String version) {
		super(parentShell);
		this.version = version;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Update Available");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
		composite.setLayout(LayoutBuilder.createDefaults()
			.numColumns(2)
			.margins(10, 10)
			.build());

		createNotice(composite);
		return composite;
	}

	private void createNotice(Composite composite) {
		Link text = new Link(composite, SWT.NONE);

		String productName = LicenseChecker.getFullName();
		// version must not be null, because isEmpty is called on it. A non-empty version is shown
		// in parentheses followed by a space, while an empty one adds nothing, so the sentence
		// reads "A new version of" without an empty "()".
		text.setText("A new version " + (version.isEmpty() ? "" : "(" + version + ") ") + "of " + productName + " has been released.\n\n" +
			"To continue receiving updates for " + productName + ",\n" + "please renew your license at <a href=\"#internal-link\">" + Resources2.RENEWAL_URL + "</a>");
		text.setLayoutData(GridDataBuilder.createFilled()
			.setGrabExcessSpace(true, false)
			.setAlignment(SWT.CENTER, SWT.CENTER)
			.build());
		// Only clicks on the anchor part of the link reach this listener; clicks on the plain text
		// around it do not.
		text.addSelectionListener(new RenewalLinkListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A single default OK button replaces the usual OK and Cancel pair.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

}
