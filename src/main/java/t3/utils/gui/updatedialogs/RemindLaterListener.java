/*
 * Button handler that calls remindMeLater(true) on its ShareApiConfig owner's update manager and
 * then closes that owner, leaving the return code untouched.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindLaterListener extends SelectionAdapter {

    final ShareApiConfig owner;

    //***************************************************************************
    RemindLaterListener(ShareApiConfig owner) {
        super();
        this.owner = owner;
    }

    //***************************************************************************
	@Override
	public void widgetSelected(SelectionEvent sel) {
		owner.updateManager.remindMeLater(true);
		owner.close();
	}
}
