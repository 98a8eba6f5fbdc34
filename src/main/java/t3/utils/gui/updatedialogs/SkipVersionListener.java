/*
 * Skip button handler that asks its ShareApiConfig owner's update manager to skip this version,
 * then closes the owner without setting a return code.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipVersionListener extends SelectionAdapter {

    final ShareApiConfig owner;

    //*******************************************************************************
    SkipVersionListener(ShareApiConfig owner) {
        super();
        this.owner = owner;
    }
	
    //*******************************************************************************
	@Override
	public void widgetSelected(SelectionEvent sel) {
		owner.updateManager.skipThisVersion();
		owner.close();
	}
}
