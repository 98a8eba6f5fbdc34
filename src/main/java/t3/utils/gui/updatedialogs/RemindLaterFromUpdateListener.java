/*
 * Remind-later handler for SkippableUpdateDialog. It calls remindMeLater(true) on the update
 * manager, then closes the dialog without changing its return code, unlike the count-based
 * handler, which passes false and sets OK.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindLaterFromUpdateListener extends SelectionAdapter {

    final SkippableUpdateDialog owner;

    //*******************************************************************************
    RemindLaterFromUpdateListener(SkippableUpdateDialog owner) {
        super();
        this.owner = owner;
    }
	
    //*******************************************************************************
	@Override
	public void widgetSelected(SelectionEvent sel) {
		owner.updateManager.remindMeLater(true);
		owner.close();
	}
}
