package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The user name, password and authentication database fields of the SCRAM modes.
 */
class ShaPanel {

	private final Composite control;
	private final Text userName;
	private final Text password;
	private final Text authSource;
	private final char echoChar;

	/**
	 * @param nullChar the echo character that shows a password in clear text
	 * @param echoChar the character that masks it
	 * @param revealDisabled the installation forbids showing passwords
	 */
	ShaPanel(final Composite parent, final char nullChar, final char echoChar, final boolean revealDisabled) {
		this.echoChar = echoChar;
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(3, false));
		userName = field("User name:", SWT.BORDER, 2);
		password = field("Password:", SWT.BORDER, 1);
		password.setEchoChar(echoChar);
		final Button reveal = new Button(control, SWT.TOGGLE);
		reveal.setText("Show");
		reveal.setEnabled(!revealDisabled);
		reveal.addListener(SWT.Selection, e -> password.setEchoChar(reveal.getSelection() ? nullChar : echoChar));
		authSource = field("Authentication DB:", SWT.BORDER, 2);
		authSource.setText("admin");
	}

	private Text field(final String label, final int style, final int span) {
		new Label(control, SWT.NONE).setText(label);
		final Text t = new Text(control, style);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		return t;
	}

	Control getControl() {
		return control;
	}

	String getUserName() {
		return userName.getText();
	}

	void setUserName(final String name) {
		userName.setText(name == null ? "" : name);
	}

	/** The password as typed; the caller owns (and should wipe) the array. */
	char[] getPassword() {
		return password.getTextChars();
	}

	void setPassword(final char[] chars) {
		password.setTextChars(chars == null ? new char[0] : chars);
		password.setEchoChar(echoChar);
	}

	String getAuthSource() {
		return authSource.getText();
	}

	void setAuthSource(final String db) {
		authSource.setText(db == null ? "" : db);
	}
}
