/*
 * On each edit of the name field, marks the tab unsaved and puts the validator's message in the
 * field's tooltip, or an empty tooltip when the name is valid.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.widgets.FunctionNameValidator;

class NameInputListener implements ModifyListener
{
	final FunctionTab tab;
	FunctionNameValidator validator;
	NameInputListener(FunctionTab tab) {
		this.tab = tab;
		this.validator = new FunctionNameValidator();
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
		
		tab.setNeedsSave(true);
		
		// Checks the trimmed name; a null result means it is valid.
		String errorMsg = validator.isValid(tab.getFunctionName());
		if(errorMsg != null){
			tab.nameInput.setToolTipText(errorMsg);
		}
		else {
			tab.nameInput.setToolTipText("");
		}
	}
}
