package app.eldanex.gui;

import t3.utils.swt.tabs.AppTabItem;

/**
 * Holder of an embedded browser page (such as What's new) shown in a tab: the page's links can
 * close it by selecting the tab it sits in.
 */
public interface BrowserOwner {

    /** The tab that holds the browser page. */
    AppTabItem getTabFolder();
}
