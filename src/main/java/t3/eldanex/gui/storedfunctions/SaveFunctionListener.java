/*
 * On the tab's save button, hands the tab to its panel's saveFunction, the same call the save
 * shortcuts make.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveFunctionListener extends SelectionAdapter
{
	final FunctionTab tab;
	SaveFunctionListener(FunctionTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		tab.owner.saveFunction(tab);
	}
	
}
