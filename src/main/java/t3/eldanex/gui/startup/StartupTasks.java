package t3.eldanex.gui.startup;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.quickstart.FeatureRegistry;
import t3.eldanex.gui.quickstart.QuickstartTabFactory;
import t3.eldanex.gui.quickstart.WelcomeTabBase;
import t3.eldanex.gui.welcome.WelcomePanel;
import t3.utils.progress.QuickstartProgress;
import t3.utils.properties.AppSettings;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * What the main window does once the saved session has been restored and the start-up tabs are
 * open: it offers the quickstart page in the active tab area, behind the tab the user sees, while
 * the quickstart is turned on and the user has not yet tried every core feature it lists. A
 * quickstart tab restored with the session, or the welcome tab of a first start (which holds the
 * quickstart page), is kept instead of opening a second one.
 */
public final class StartupTasks {

    private StartupTasks() {
    }

    public static void run(ClientHandle client) {
        if (client == null || client.isDisposed()) {
            return;
        }
        if (!AppSettings.getInstance().isQuickstartEnabled()
                || QuickstartProgress.INSTANCE.getProgress().containsAll(FeatureRegistry.coreCategories)
                || isQuickstartOpen()) {
            return;
        }
        // ClassicWelcomeTab stands in when the embedded browser cannot be made.
        WelcomeTabBase content = QuickstartTabFactory.createWelcomeTab(client);
        AppTabItem item = client.getTabFactory().createTab(client, false);
        item.setShowClose(true);
        item.setText("Quickstart");
        item.setControl(content);
        // With no restored tab shown, the quickstart shows instead of an empty tab area.
        if (client.getSelectionIndex() < 0) {
            client.getTabFactory().showTab(item);
        }
        Logger.debug("Quickstart tab opened at start-up");
    }

    private static boolean isQuickstartOpen() {
        for (ConnectionTab tabs : ConnectionTab.getAll()) {
            for (AppTabItem item : tabs.getTabs()) {
                if (item.getContent() instanceof WelcomeTabBase || item.getContent() instanceof WelcomePanel) {
                    return true;
                }
            }
        }
        return false;
    }
}
