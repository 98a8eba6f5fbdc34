/*
 * Handles the function list's "Edit selected function(s)" menu choice. Several selected names open
 * together through editFunctions, one goes through selectFunction (which reuses an open tab), and
 * none shows a hint dialog.
 */
package t3.eldanex.gui.storedfunctions;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class EditFunctionListener extends SelectionAdapter{
	final StoredFunctionsPanel panel;
	EditFunctionListener(StoredFunctionsPanel pnl){
		this.panel = pnl;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		// The list is disabled while it shows a placeholder ("Loading..." or the empty-list hint),
		// so a click then does nothing.
		if (panel.functionList.isEnabled()) {
			if (panel.functionList.getSelectionCount() > 1){
				panel.editFunctions(Arrays.asList(panel.functionList.getSelection()));
			}else if (panel.functionList.getSelectionCount() == 1){
				panel.selectFunction(panel.functionList.getSelection()[0]);
			}else{
				MessageDialogs.showInfo(panel.getShell(), "Edit function(s)", "Please select the function you would like to edit.");
			}
		}
	}
}
