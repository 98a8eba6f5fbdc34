package app.galtator.ui;

import org.eclipse.swt.widgets.Composite;

import app.cache.secure.StoreException;
import app.sync.SyncJob;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewMode;
import t3.compare.sync.view.ComparisonView;

/**
 * The conflicting documents of a restore, each as the history holds it beside the live one, paged
 * by the conflict dialog's own toolbar.
 */
class ConflictPagedView extends ComparisonView {

    ConflictPagedView(Composite parent, Connection2 connection, SyncJob job) throws StoreException {
        super(parent, DocsViewMode.DEFAULT, connection, false, false, job);
    }

    /** Draws the links between the trees again, after their rows changed. */
    @Override
    public void refresh() {
        linkCanvas.redraw();
    }

    /** Reads the current page anew. */
    void reload() {
        loadPage(currentPage, pageSize);
    }

    /** Shows the rows from start (inclusive) to end (exclusive). */
    void showRange(int start, int end) {
        loadPage(start, Math.max(1, end - start));
    }

    int getRowCount() {
        return pairs.size();
    }

    void expandAll() {
        sourcePane.getTreePanel().getViewer().expandAll();
        targetPane.getTreePanel().getViewer().expandAll();
    }

    /** Shows every field again. */
    void clearFilters() {
        setFieldFilters(null);
    }
}
