/*
 * Reacts to tab changes in a PanelOwner's CTabFolder. Selecting the refresh tab starts a refresh
 * unless the owner's refreshing flag is set. Selecting the query code tab logs usage with the
 * collection tab name and the last code language.
 */
package app.eldanex.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.querycode.StageNode;
import t3.utils.analytics.UsageTracker;

class TabSelectionListener extends SelectionAdapter {

    final CTabFolder tabFolder;
    final PanelOwner owner;

    TabSelectionListener(PanelOwner panelOwner, CTabFolder folder) {
        this.owner = panelOwner;
        this.tabFolder = folder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Both checks run on every event and match the selected tab's control by identity. The
        // null test covers a folder with no tab selected.
        if (tabFolder.getSelection() != null && tabFolder.getSelection().getControl() == owner.refreshTab
            && !owner.refreshing) {
            owner.refresh();
        }

        if (tabFolder.getSelection() != null && tabFolder.getSelection().getControl() == owner.queryCodeTab) {
            UsageTracker.INSTANCE.logOpenedQueryCodeTab(StageNode.COLLECTION_TAB.getTabName(), AppWindow.getInstance().getLastCodeLanguage());
        }
    }
}
