/*
 * Selection listener that reinitialises the view and then loads the next page: with currentPage 20
 * and 10 source documents shown, loading starts at 30.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class NextPageAdapter extends SelectionAdapter {
    final SyncViewContainer view;

    public NextPageAdapter(SyncViewContainer view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.onInit();
        this.view.loadPage(this.view.currentPage + this.view.sourceDocs.size(), this.view.pageSize);
    }
}
