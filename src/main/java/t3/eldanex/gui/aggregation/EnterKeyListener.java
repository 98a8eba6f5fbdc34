/*
 * Commits the query bar's text and then submits it when a key with code 13 is released.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {
	
	final QueryBar panel;
	
	EnterKeyListener (final QueryBar panel) {
		this.panel = panel;
	}

	public void keyReleased(KeyEvent 
			e) {
		if (e.keyCode == 13) {
			panel.commitText();
			panel.submit();
		}
	}
	
}
