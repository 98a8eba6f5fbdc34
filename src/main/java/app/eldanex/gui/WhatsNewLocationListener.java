/*
 * Intercepts navigation in the What's new browser. It cancels every location except about:blank. A
 * close link selects the owner's tab folder. Web links go to the system's program, except video
 * links, which load in place.
 */
package app.eldanex.gui;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class WhatsNewLocationListener extends LocationAdapter {
    final BrowserOwner owner;

    WhatsNewLocationListener(BrowserOwner owner) {
        this.owner = owner;
    }

    @Override
    public void changing(LocationEvent event) {
        // Cancelling is the default here; the video branch below turns navigation back on.
        if (!event.location.equals("about:blank")) {
            event.doit = false;
        }
        if (event.location.equals("three://tutorial/close")) {
            owner.getTabFolder().setSelected(true);
        }
        Logger.debug("Browser: location listener: {0}", new Object[]{event});
        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            // Video links are let through to load inside the embedded browser.
            if (event.location.contains("youtube") || event.location.contains("vendor.example/videos/")) {
                event.doit = true;
                return;
            }
            // A launch failure is only logged, not shown to the user.
            try {
                Program.launch(event.location);
            } catch (Exception ex) {
                Logger.error(ex, "Failed to open a link from the What's new page.");
            }
        }
    }
}
