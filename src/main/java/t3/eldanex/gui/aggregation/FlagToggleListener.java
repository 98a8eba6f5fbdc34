/*
 * On each selection, flips the query bar's optionEnabled flag through its setter, then asks the
 * bar to refresh its state.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlagToggleListener extends SelectionAdapter {
	
	final QueryBar panel;
	
	FlagToggleListener (final QueryBar panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent 
			e) {
		panel.setOptionEnabled(!panel.optionEnabled);
		panel.refreshState();
	}
	
}
