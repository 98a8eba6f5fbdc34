package t3.utils.tabs.folder;

import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * A tab opened for some content, handed to whoever waits for that tab.
 */
public final class TabEntry {

    private final AppTabItem item;

    public TabEntry(AppTabItem item) {
        this.item = item;
    }


    public TabContentComposite getContent() {
        return item.getContent();
    }
}
