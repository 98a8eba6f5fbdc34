/*
 * Holds a tab and follows its replacement: a listener registered on the tab swaps in the new tab,
 * and dispose disposes the current tab unless it is already disposed.
 */
package t3.utils.swt.tabs;

public class TabReference {
    private AppTabItem tab;

    public TabReference(AppTabItem tab) {
        this.tab = tab;
        this.tab.addTabReplacedListener((oldTab, newTab) -> {
            this.tab = newTab;
        });
    }

    public AppTabItem getTab() {
        return tab;
    }

    public void dispose() {
        if (tab != null && !tab.isDisposed()) {
            tab.dispose();
        }
    }
}
