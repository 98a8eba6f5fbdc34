package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.Resources2;
import t3.utils.analytics.UsageTracker;

class QuickstartLocationListener extends LocationAdapter {
	final QuickstartView quickstartView;

	QuickstartLocationListener(QuickstartView quickstartView) {
		this.quickstartView = quickstartView;
	}

	public void changing(LocationEvent event) {
		// Every navigation except about:blank is cancelled up front; only the video branch below
		// sets doit back to true.
		if (!event.location.equals("about:blank")) {
			event.doit = false;
		}
		Logger.debug("Browser: location listener: {0}", event);
		
		if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
			if (Resources2.mongoAtlas.getUrl().equals(event.location)) {
				UsageTracker.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
			}

			if (Platform.isLinux()) {
				quickstartView.openLink(event.location); 
			} else {
				// video links are loaded inside the embedded browser
				if (event.location.contains("youtube") || event.location.contains("vendor.example/videos/") || event.location.contains("links.example/quickstart-video") || event.location.contains("vimeo")) {
					event.doit = true;
				} else {
					quickstartView.openLink(event.location);
				}
			}
		}
		
		if (event.location.startsWith("three://connect/")) {
			quickstartView.openConnection(event.location.substring("three://connect/".length()));
		} else if (event.location.startsWith("three://license/")) {
			quickstartView.openLicense(event.location.substring("three://license/".length()));
		}
	}
}
