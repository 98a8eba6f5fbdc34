/*
 * Selection listener that always reinitialises the view. Unless it is already at offset 0, it
 * loads the previous page, stepping back pageSize and clamping at 0: currentPage 5 with pageSize
 * 10 reloads from 0.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class PreviousPageAdapter extends SelectionAdapter {
    final SyncViewContainer view;

    public PreviousPageAdapter(SyncViewContainer view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.onInit();
        if (this.view.currentPage == 0) {
            return;
        }
        int np = Math.max(0, this.view.currentPage - this.view.pageSize);
        this.view.loadPage(np, this.view.pageSize);
    }
}
