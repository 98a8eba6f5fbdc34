package t3.utils.tabs;

import t3.utils.layout.StateStore;

/**
 * The context a tab's content is built in, as the import tabs name it: the values of the state
 * store it was restored with.
 */
public class TabHost extends StateStore {

    public TabHost(StateStore store) {
        super();
        store.copyTo(this);
    }
}
