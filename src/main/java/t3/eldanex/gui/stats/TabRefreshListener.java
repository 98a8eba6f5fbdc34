package t3.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu handler for "Copy Document": puts the document under the selection of the tab's view on the clipboard.
 */
class TabRefreshListener extends SelectionAdapter {

    final BaseStatsTab tab;

    TabRefreshListener(BaseStatsTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.getDocsView().copyDocument();
    }
}
