/*
 * Handler for the update-on-next-start button of UpdateReadyDialog and its subclasses.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateOnNextStartListener extends SelectionAdapter {

    final UpdateReadyDialog owner;

    //*********************************************************************
    UpdateOnNextStartListener(UpdateReadyDialog owner) {
        super();
        this.owner = owner;
    }

	
    //*********************************************************************
	@Override
	public void widgetSelected(SelectionEvent sel) {
		// The update is scheduled first and a next-start reminder recorded second. OK is then set
		// before closing, so close-time checks such as MandatoryUpdateDialog's treat this as a
		// choice made.
		owner.updateManager.scheduleUpdate();
		owner.updateManager.remindMeOnNextStart(true);
		owner.setReturnCode(Dialog.OK);
		owner.close();
	}
}
