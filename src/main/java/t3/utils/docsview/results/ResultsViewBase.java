package t3.utils.docsview.results;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCursor;

import app.utils.docsview.DocsViewType;
import dbtool.utils.export.ExportScope;
import t3.utils.LicenseFeature;
import t3.utils.ad.enums.ViewType;
import t3.utils.docsview.base.CursorResultsView;
import t3.utils.query.model.AggregateQuery;

/**
 * The results of a shell command that returned a cursor: its documents a page at a time, a
 * refresh item (which runs the command again) and content a subclass builds below the views.
 */
public abstract class ResultsViewBase extends CursorResultsView {

    protected final Object response;
    protected final Runnable onRefresh;
    protected ToolItem refreshItem;

    protected ResultsViewBase(Composite parent, DocsViewType type, AggregateQuery query, AggregateQuery countQuery,
            MongoCursor cursor, Object response, ViewType viewType, Runnable onRefresh, int pageSize,
            LicenseFeature feature) {
        super(parent, type, query, countQuery, cursor, viewType, pageSize, feature);
        this.response = response;
        this.onRefresh = onRefresh;
        addRefreshItem();
        // Subclass fields are set once this constructor has returned, so the content is built
        // after construction.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                createContent(this);
                layout(true, true);
                readPage();
            }
        });
    }

    /** Adds the tool items after the subclass's refresh item: the next page. */
    protected void addRefreshItem() {
        addNextPageItem();
    }

    /** Runs the command again, as the refresh item asks. */
    public void rerun() {
        if (onRefresh != null && canRefresh()) {
            onRefresh.run();
        }
    }

    /** Builds the subclass's area below the views. */
    protected abstract void createContent(Composite parent);

    /** The export scope chosen changed. */
    public abstract void onScopeChanged(ExportScope scope);
}
