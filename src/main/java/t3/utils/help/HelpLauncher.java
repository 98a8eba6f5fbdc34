package t3.utils.help;

import org.eclipse.swt.program.Program;

import t3.utils.HelpUtils;
import t3.utils.Resources2;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * Opens the online help in the system browser: the page of the topic registered for the selected
 * tab, or the support page when the tab has none.
 */
public final class HelpLauncher {

    private HelpLauncher() {
    }

    public static void show(ConnectionTab tabArea) {
        Program.launch(helpUrl(tabArea));
    }

    static String helpUrl(ConnectionTab tabArea) {
        AppTabItem selected = tabArea == null ? null : tabArea.getSelectedTabItem();
        HelpUtils.HelpContext context = selected == null ? null : HelpUtils.getContext(selected);
        return context != null ? context.topic.getUrl() : Resources2.SUPPORT.getUrl();
    }
}
