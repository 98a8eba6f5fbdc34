/*
 * Hides the held Browser on every resize event of the control this listener is attached to.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class BrowserResizeListener extends ControlAdapter {
	final Browser browser;
	final QuickstartView quickstartView;

	BrowserResizeListener(QuickstartView quickstartView, Browser browser) {
		this.quickstartView = quickstartView;
		this.browser = browser;
	}

	public void controlResized(ControlEvent event) {
		browser.setVisible(false);
	}
}
