/*
 * On selection, runs the query bar's refreshQuery and then refreshState, so the state update comes
 * after the query refresh.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
	
	final QueryBar panel;
	
	RefreshSelectionListener (final QueryBar panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.refreshQuery();
		panel.refreshState();
	}
	
}
