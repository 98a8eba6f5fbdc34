package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

import t3.utils.layout.BaseTabDescriptor;

/**
 * A tab with its own folder of sub-tabs, saved under a store name.
 */
public interface TabFolderProvider {

    CTabFolder getTabFolder();

    /** The name of the store the tab's items come from. */
    String getStoreName();

    /** The tab's state, from which it is opened again. */
    BaseTabDescriptor getDescriptor();
}
