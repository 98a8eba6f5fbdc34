/*
 * Handles the download button of UpdateDownloadDialog. It posts a background-download message to
 * the dialog's sink, starts a manual update download, then closes the dialog with return code OK.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.messages.LicenseMessages;
import t3.utils.online.updates.DownloadTrigger;

class DownloadUpdateListener extends SelectionAdapter {

    final UpdateDownloadDialog owner;

    //***************************************************************************
    DownloadUpdateListener(UpdateDownloadDialog owner) {
        super();
        this.owner = owner;
    }
	
    //***************************************************************************
	@Override
	public void widgetSelected(SelectionEvent sel) {
		owner.settings.publish(LicenseMessages.backgroundDownloadStarted());
		owner.updateManager.downloadUpdates("743", new String[] { "-q", "-Dinstall4j.keepLog=true" }, false, DownloadTrigger.MANUAL);
		// The code is set before close so that OK is the value the dialog's open call returns.
		owner.setReturnCode(Dialog.OK);
		owner.close();
	}
}
