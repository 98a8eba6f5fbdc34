package t3.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu handler for "Copy Selected Documents": puts the selected documents of the tab's view on the clipboard.
 */
class TabReloadListener extends SelectionAdapter {

    final BaseStatsTab tab;

    TabReloadListener(BaseStatsTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.getDocsView().copyDocument();
    }
}
