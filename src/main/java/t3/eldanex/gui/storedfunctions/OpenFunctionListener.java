/*
 * On a double-click in the panel's function list, selects the first selected name through the
 * panel; nothing happens while the list is disabled or nothing is selected.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenFunctionListener extends MouseAdapter
{
	final StoredFunctionsPanel manager;
	OpenFunctionListener(StoredFunctionsPanel manager) {
		this.manager = manager;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		super.mouseDoubleClick(e);
		if(manager.functionList.isEnabled()) {
			if(manager.functionList.getSelectionCount() > 0) {
				String fname = manager.functionList.getSelection()[0];
				manager.selectFunction(fname);
			}
		}
	}
	
	
}
