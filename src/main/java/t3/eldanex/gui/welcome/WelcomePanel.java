package t3.eldanex.gui.welcome;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;

import t3.eldanex.gui.quickstart.QuickstartTabFactory;
import t3.eldanex.gui.quickstart.WelcomeTabBase;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The welcome tab (the main window's home page), shown on a first start while there is no
 * connection yet and the user has not signed in: it holds the quickstart page, or the classic
 * welcome with its links to the first steps where the quickstart is turned off or no browser can
 * be embedded. Only one such tab is open at a time; it is closed once the user has signed in.
 */
public class WelcomePanel extends TabContentComposite {

    private final WelcomeTabBase content;

    private WelcomePanel(ClientHandle parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        content = QuickstartTabFactory.createWelcomeTab(this);
    }

    public static WelcomePanel create(ClientHandle parent) {
        return new WelcomePanel(parent);
    }

    /** The tab of the open panel, in any tab area, or null when none is open. */
    public static AppTabItem findTab() {
        for (ConnectionTab tabs : ConnectionTab.getAll()) {
            for (AppTabItem item : tabs.getTabs()) {
                if (item.getContent() instanceof WelcomePanel) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Closes the welcome tab if one is open. */
    public static void closeTab() {
        AppTabItem tab = findTab();
        if (tab != null) {
            tab.dispose();
        }
    }

    @Override
    public boolean setFocus() {
        return content.setFocus();
    }
}
