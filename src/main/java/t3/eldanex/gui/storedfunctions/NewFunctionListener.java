/*
 * Asks the panel it holds to open a function tab when selected, passing null for both the name and
 * the body.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewFunctionListener extends SelectionAdapter
{
	final StoredFunctionsPanel manager;
	NewFunctionListener(StoredFunctionsPanel manager) {
		this.manager = manager;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		manager.openFunctionTab(null, null);
	}
	
}
