/*
 * Opens a free-trial web page with the system's default handler when UpgradeDialog's buy button is
 * selected.
 */
package t3.common.license.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Resources2;

/** Open the in app upsell url in a browser. */
class UpsellBuyListener extends SelectionAdapter {
	
	final UpgradeDialog dialog;
	
	UpsellBuyListener(final UpgradeDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The URL is built from Resources2.FREE_TRIAL_LINK with a path, a subpath and a medium,
		// then handed to Program.launch.
		Program.launch(Resources2.FREE_TRIAL_LINK.path("freetrialexpire").subpath("dialog").medium("inapp").toUrl());
	}
	
}
