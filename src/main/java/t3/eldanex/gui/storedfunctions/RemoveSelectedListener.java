/*
 * Removes the names selected in the panel's list: one name goes to removeFunction, several go to
 * removeFunctions as a list, and none gives a warning. The panel's tab state is then rewritten in
 * all three cases, while a disabled list does nothing at all.
 */
package t3.eldanex.gui.storedfunctions;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RemoveSelectedListener extends SelectionAdapter
{
	final StoredFunctionsPanel manager;
	RemoveSelectedListener(StoredFunctionsPanel manager) {
		this.manager = manager;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		if(manager.functionList.isEnabled()) {
			// Arrays.asList gives a fixed-size list view of the selection array.
			List<String> selection = Arrays.asList(manager.functionList.getSelection());
			if(selection.size() == 1) {
				manager.removeFunction(selection.get(0));
			}
			else
			if(selection.size() > 1) {
				manager.removeFunctions(selection);
			}
			else {
				MessageDialogs.showWarning(manager.getShell(), "Remove function(s)",
						"Please select the function you would like to remove from the database.");
			}
			manager.updateTabState();
		}
	}
	
}
