/*
 * On the tab's remove button, hands the tab to its panel's deleteFunction; no confirmation is
 * asked here.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFromDatabaseListener extends SelectionAdapter
{
	final FunctionTab tab;
	RemoveFromDatabaseListener(FunctionTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		
		tab.owner.deleteFunction(tab);
	}
	
}
