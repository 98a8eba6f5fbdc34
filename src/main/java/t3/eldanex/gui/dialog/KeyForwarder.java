/*
 * Passes every key press from the widget it listens on straight to the helper panel's
 * handleKeyPressed.
 */
package t3.eldanex.gui.dialog;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyForwarder extends KeyAdapter {

	final HelperPanel handler;

	KeyForwarder(HelperPanel keyEvent) {
		super();
		this.handler = keyEvent;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		handler.handleKeyPressed(e);
	}

}
