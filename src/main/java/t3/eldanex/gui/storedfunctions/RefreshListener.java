/*
 * Has the panel it holds rewrite its tab state when the widget it listens to is selected.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter
{
	final StoredFunctionsPanel manager;
	RefreshListener(StoredFunctionsPanel manager) {
		this.manager = manager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// refresh now
		manager.updateTabState();
	}
	
}
