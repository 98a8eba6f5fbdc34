/*
 * When the embedded browser finishes loading a page, builds one string of version, platform,
 * edition, feature, license and browser details from QuickstartView, logs it at debug level, and
 * hands it to the view on the display thread.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

class BrowserProgressListener implements ProgressListener {
	final QuickstartView quickstartView;

	BrowserProgressListener(QuickstartView quickstartView) {
		this.quickstartView = quickstartView;
	}

	public void changed(ProgressEvent event) {
	}

	public void completed(ProgressEvent event) {
		// A load event can arrive after the view or its display is disposed; returning early
		// avoids calling getDisplay or asyncExec on a disposed object.
		if (quickstartView.isDisposed()) return;
		Display display = quickstartView.getDisplay();
		if (display.isDisposed()) return;

		StringBuilder sb = new StringBuilder();
		quickstartView.appendVersion(sb);
		quickstartView.appendPlatform(sb);
		quickstartView.appendEdition(sb);
		quickstartView.appendFeatures(sb);
		quickstartView.appendLicense(sb);
		quickstartView.appendBrowser(sb);
		Logger.debug(sb.toString());
		display.asyncExec(() -> {
			// Checked inside the deferred task because the view's state can change before the task
			// runs.
			if (quickstartView.isReady()) {
				quickstartView.reportStatus(sb.toString());
			}
		});
	}
}
