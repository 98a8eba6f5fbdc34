/*
 * On any mouse press, activates the query bar and then refreshes its state.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownListener extends MouseAdapter {
	
	final QueryBar panel;
	
	MouseDownListener (final QueryBar panel) {
		this.panel = panel;
	}
	
	public void mouseDown(MouseEvent e) {
		panel.activate();
		panel.refreshState();
	}
	
}
