/*
 * Reloads the function list of the panel it holds whenever the widget it listens to is selected.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFunctionListener extends SelectionAdapter
{
	final StoredFunctionsPanel manager;
	AddFunctionListener(StoredFunctionsPanel manager) {
		this.manager = manager;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		this.manager.reloadFunctionList();
	}
	
}
