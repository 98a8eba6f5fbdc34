/*
 * Lets the user paste a login code into a fixed-size dialog and hands it to a LoginFlow.
 * createDialogArea builds a text field and a hidden red error label. Pressing OK trims the code,
 * disables OK and calls LoginFlow.begin. When that asynchronous call completes, it either closes
 * the dialog or re-enables OK and shows the error, with both outcomes run on the UI thread. Cancel
 * and any other button go to the base class.
 */
package t3.common.license.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.auth.LoginFlow;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.dialogs.BaseDialog;

public class PasteLoginCodeDialog extends BaseDialog {

	private final LoginFlow loginService;

	/**
	 * Both widget fields are created in createDialogArea and read in buttonPressed, so they stay
	 * null until the dialog area exists.
	 */
	private Text codeField = null;
	private Label errorLabel = null;

	public PasteLoginCodeDialog(final Shell parent, final LoginFlow loginService) {
		super(parent);
		this.loginService = loginService;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Paste login code here");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(LayoutBuilder.create().columns(1).equalWidth(false).setSpacing(5, 5).setMargins(5, 5).build());
		codeField = new Text(composite, SWT.BORDER);
		codeField.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).setSizeHint(200, SWT.DEFAULT).build());
		errorLabel = new Label(composite, SWT.NONE);
		errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
		errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
		// The label stays hidden until a login attempt fails, but it still takes layout space, so
		// showing it does not change the layout.
		errorLabel.setVisible(false);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			String code = codeField.getText().trim();
			// An empty or whitespace-only code does nothing: the dialog stays open and no error is
			// shown.
			if(code.isEmpty())
				return;;
			final Button okButton = getButton(IDialogConstants.OK_ID);
			// Disabling OK blocks a second begin call while one is pending, and the error from any
			// earlier attempt is hidden for the new one.
			okButton.setEnabled(false);
			errorLabel.setVisible(false);
			// The completion callback can run off the UI thread, so each branch posts its widget
			// work through WidgetUtils.runOnUiThread.
			loginService.begin(code).whenComplete((user, error) -> {
				if (error == null) {
					WidgetUtils.runOnUiThread(this::close);
				}
				else {
					WidgetUtils.runOnUiThread(() -> {
						// The dialog may have been closed before login finished, disposing these
						// widgets; in that case the update is skipped rather than touching
						// disposed controls.
						if (okButton.isDisposed() || errorLabel.isDisposed())
							return;
						okButton.setEnabled(true);
						errorLabel.setVisible(true);
					});
				}
			});
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Pins the minimum size to the initial size, so the shell cannot shrink below the size it
		// was first given.
		getShell().setMinimumSize(getShell().getSize());
	}

}
