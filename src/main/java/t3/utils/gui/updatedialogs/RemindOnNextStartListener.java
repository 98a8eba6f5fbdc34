/*
 * Handler for NonCommercialUpdateDialog. It shows the remaining reminder count, records a reminder
 * for the next start with remindMeOnNextStart(false) and closes the dialog as OK.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RemindOnNextStartListener extends SelectionAdapter {

    final NonCommercialUpdateDialog owner;

    //***************************************************************************
    RemindOnNextStartListener(NonCommercialUpdateDialog owner) {
        super();
        this.owner = owner;
    }

    //***************************************************************************
	@Override
	public void widgetSelected(SelectionEvent sel) {
		// This uses the same arithmetic as the remind-later handler and is read before the manager
		// is told. A count of 1 shows "0 more times", since only exactly 1 selects the singular
		// "time".
		int nrFutureLaters = owner.updateManager.getRemindMeLaterCount() - 1;
		MessageDialogs.showInformation(owner.getShell(),"Remind me on next Acme Data Desk start",
			"You can select \"Remind me later\"/\"Remind me on next Acme Data Desk start\" " + nrFutureLaters + " more " + (nrFutureLaters == 1 ? "time" : "times") + " for this version.");
		owner.updateManager.remindMeOnNextStart(false);
		owner.setReturnCode(Dialog.OK);
		owner.close();
	}
}
