package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows a masked secret in clear text, or masks it again, each time its reveal button is pressed.
 */
abstract class RevealListener extends SelectionAdapter {

	final AuthenticationPanel panel;
	final ToolItem item;

	RevealListener(final AuthenticationPanel panel, final ToolItem item) {
		this.panel = panel;
		this.item = item;
	}

	/** The field the button reveals. */
	abstract Text field();

	@Override
	public void widgetSelected(final SelectionEvent e) {
		final Text text = field();
		final boolean masked = text.getEchoChar() != '\0';
		text.setEchoChar(masked ? '\0' : panel.echoChar);
		item.setToolTipText(masked ? "Hide" : "Show");
	}
}
