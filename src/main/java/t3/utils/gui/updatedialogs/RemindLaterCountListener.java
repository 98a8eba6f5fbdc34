/*
 * Remind-later handler for MandatoryUpdateDialog. It tells the user how many reminders remain,
 * records the reminder with the update manager and closes the dialog as OK.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RemindLaterCountListener extends SelectionAdapter {

    final MandatoryUpdateDialog owner;

    //***********************************************************************
    RemindLaterCountListener(MandatoryUpdateDialog owner) {
        super();
        this.owner = owner;
    }
	
    //***********************************************************************
	@Override
	public void widgetSelected(SelectionEvent sel) {
		// The count is read before remindMeLater runs, minus one for this use. A count of 3 shows
		// "2 more times", and a count of 2 shows "1 more time".
		int nrFutureLaters = owner.updateManager.getRemindMeLaterCount() - 1;
		MessageDialogs.showInformation(owner.getShell(), "Remind me later",
			"You can select \"Remind me later\" " + nrFutureLaters + " more " + (nrFutureLaters == 1 ? "time" : "times") + " for this version.");
		owner.updateManager.remindMeLater(false);
		owner.setReturnCode(Dialog.OK);
		owner.close();
	}
}
