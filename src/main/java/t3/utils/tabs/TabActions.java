package t3.utils.tabs;

import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The tab-dependent commands of the main menu, carried out on a tab.
 */
public final class TabActions {

    private TabActions() {
    }

    /**
     * "Run": runs the tab's content when it is something that can be run (a {@link Runnable});
     * does nothing for other tabs or no tab.
     */
    public static void run(AppTabItem tab) {
        if (tab == null || tab.isDisposed()) {
            return;
        }
        TabContentComposite content = tab.getContent();
        if (content instanceof Runnable runnable && !content.isDisposed()) {
            runnable.run();
        }
    }
}
