package app.eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Accepts only positive integers; returning null means the input is valid.
 */
class DocumentCountValidator implements IInputValidator {
	final AppWindow owner;
	DocumentCountValidator(AppWindow owner){this.owner=owner;}
	@Override public String isValid(String s)
	{
		try {
			// Blank, decimal, or out-of-int-range text throws and counts as invalid.
			int val = Integer.parseInt(s);
			if (val <= 0)
				return "At least 1 document needs to be loaded";
		} catch (NumberFormatException e) {
			return "Invalid input";
		}

		return null;
	}
}
