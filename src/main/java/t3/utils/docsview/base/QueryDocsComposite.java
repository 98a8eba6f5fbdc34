package t3.utils.docsview.base;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import com.mongodb.client.MongoCursor;

import app.utils.docsview.DocsCopyTarget;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewMode;
import app.utils.docsview.FilterQuery;
import t3.utils.LicenseFeature;
import t3.utils.ad.enums.ViewType;
import t3.utils.gui.ContextMenuItem;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.ViewSettings;

/**
 * The results of a query run in an editor (an aggregation pipeline): the documents of its cursor
 * a page at a time, with tool items a subclass adds and a context menu built from the selection.
 * Refreshing runs the refresher given, which runs the query again.
 */
public abstract class QueryDocsComposite extends CursorResultsView {

    protected final DocsViewMode mode;
    protected final ViewSettings settings;
    protected final Runnable refresher;
    protected final int buttonAlignment;
    /** The documents views of this composite. */
    protected final DocsView docsViews = this;
    /** The control the results are shown in. */
    protected final Control resultsControl;

    protected QueryDocsComposite(Composite parent, DocsViewMode mode, AggregateQuery query, AggregateQuery baseQuery,
            MongoCursor cursor, ViewSettings settings, ViewType viewType, Runnable refresher, int buttonAlignment,
            LicenseFeature feature) {
        super(parent, null, query, baseQuery, cursor, viewType, settings == null ? 0 : settings.getPageSize(), feature);
        this.mode = mode;
        this.settings = settings;
        this.refresher = refresher;
        this.buttonAlignment = buttonAlignment;
        this.resultsControl = content;
        createToolItems();
        Menu menu = new Menu(getTreeView().getControl());
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            configureMenu(menu, getFilterQuery());
        });
        getTreeView().getControl().setMenu(menu);
        init();
        readPage();
    }

    /** Adds the tool items; subclasses add theirs before or after these. */
    protected void createToolItems() {
        addNextPageItem();
    }

    /** Fills the context menu for the selection the filter describes. */
    protected void configureMenu(Menu menu, FilterQuery query) {
        if (query.hasRefresh()) {
            addItem(menu, "Refresh", this::rerun);
        }
        if (query.hasCopyValue()) {
            addItem(menu, "Copy Value", () -> copy(DocsCopyTarget.VALUE));
        }
        if (query.hasCopyDoc() || query.hasCopyMultipleDocs()) {
            addItem(menu, "Copy Document", this::copyDocument);
        }
    }

    private static void addItem(Menu menu, String text, Runnable action) {
        MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, event -> action.run());
    }

    /** Called once the composite is built, for subclasses to wire keys and listeners. */
    protected abstract void init();

    /**
     * Runs the query again through the refresher. Not refresh(): that is the documents view's
     * update after each selection change, which must not run the query again.
     */
    public void rerun() {
        if (canRefresh() && refresher != null) {
            refresher.run();
        }
    }

    /** The views offer a refresh whenever a refresher is there. */
    @Override
    public FilterQuery getFilterQuery() {
        FilterQuery query = super.getFilterQuery();
        query.setRefresh(refresher != null || mode == DocsViewMode.AGGREGATION);
        return query;
    }
}
