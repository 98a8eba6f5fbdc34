/*
 * Renames the one function selected in the panel's list by handing its name to the panel's prompt.
 * Selecting several names or none gets a warning instead, and a disabled list is ignored.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RenameListener extends SelectionAdapter
{
	final StoredFunctionsPanel manager;
	RenameListener(StoredFunctionsPanel manager) {
		this.manager = manager;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		if(manager.functionList.isEnabled()) {
			// Checked first, so a multiple selection never reaches the prompt.
			if(manager.functionList.getSelectionCount() > 1) {
				MessageDialogs.showWarning(manager.getShell(), "Rename function", "Please select only one function to rename.");
			}
			else if(manager.functionList.getSelectionCount() == 1) {
				String oldName = manager.functionList.getSelection()[0];
				manager.promptRename(oldName);
			}
			else {
				MessageDialogs.showWarning(manager.getShell(), "Rename function", "Please select the function you would like to rename.");
			}
		}
	}
	
}
