package t3.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocsViewType;
import t3.utils.AppFeatureProvider;
import t3.utils.LicenseFeature;
import t3.utils.ad.enums.ViewType;

/**
 * The documents a find statement of the SQL tab read, shown in the user's default view (tree,
 * table or JSON) and paged through the shared documents controller. Actions on it are checked
 * against the tab's licensed feature.
 */
class QueryResultsView extends DocsView implements AppFeatureProvider {

    private final LicenseFeature feature;

    /**
     * @param tab        the SQL tab the results belong to; it sets the tab item and runs the queries
     * @param controller the documents controller the view runs its queries through
     */
    QueryResultsView(SqlTab tab, Composite parent, DocsViewType type, DocsViewControllerMongo controller,
                     Connection2 connection, ViewType viewMode, LicenseFeature feature) {
        super(parent, type, controller, null);
        this.feature = feature;
        setConnection(connection);
        showAs(viewMode);
    }

    @Override
    public LicenseFeature getAppFeature() {
        return feature;
    }
}
