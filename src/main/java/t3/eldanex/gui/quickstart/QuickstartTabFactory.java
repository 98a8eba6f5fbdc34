/*
 * Picks the welcome tab content. It uses the quickstart view when settings enable it and no
 * earlier attempt has failed, and otherwise the classic tab.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.properties.AppSettings;

public class QuickstartTabFactory {
	/**
	 * Set once a creation attempt throws and never cleared, so later calls go straight to the
	 * classic tab without retrying.
	 */
	private static boolean quickstartFailed = false;
	
	public static WelcomeTabBase createWelcomeTab(Composite parent) {
		if (quickstartFailed || !AppSettings.getInstance().isQuickstartEnabled()) {
			return ClassicWelcomeTab.create(parent);
		}
		try {
			return QuickstartView.create(parent);
		} catch (Exception | SWTError e) {
			quickstartFailed = true;
			Logger.error(e, "Unable to create Quickstart tab.");
			return ClassicWelcomeTab.create(parent);
		}
	}

}
