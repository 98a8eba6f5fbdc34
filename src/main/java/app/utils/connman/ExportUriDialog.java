package app.utils.connman;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a connection's settings as a connection string (without its password) to copy into other
 * tools.
 */
public class ExportUriDialog extends Dialog {

	private static final int COPY_ID = IDialogConstants.CLIENT_ID + 1;

	private final boolean offerCopy;
	private String heading = "Connection String";
	private Connection settings;
	private Text uri;

	/** @param offerCopy show a button that copies the string to the clipboard */
	public ExportUriDialog(final Shell shell, final boolean offerCopy) {
		super(shell);
		this.offerCopy = offerCopy;
	}

	public void setHeading(final String heading) {
		this.heading = heading;
	}

	public void setSettings(final Connection settings) {
		this.settings = settings;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(heading);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText(settings == null ? "No connection" : settings.getDisplayName());
		uri = new Text(area, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 480;
		uri.setLayoutData(data);
		uri.setText(settings == null ? "" : settings.getConnectionString());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		if (offerCopy) {
			final Button copy = createButton(parent, COPY_ID, "&Copy", false);
			copy.setEnabled(settings != null);
		}
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(final int id) {
		if (id == COPY_ID) {
			final Clipboard clipboard = new Clipboard(getShell().getDisplay());
			try {
				clipboard.setContents(new Object[] { uri.getText() }, new Transfer[] { TextTransfer.getInstance() });
			} finally {
				clipboard.dispose();
			}
		} else {
			super.buttonPressed(id);
		}
	}
}
