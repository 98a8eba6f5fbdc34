package t3.eldanex.gui.sqltab;

import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoCursor;

import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocsViewType;
import t3.utils.LicenseFeature;
import t3.utils.ad.enums.ViewType;
import t3.utils.docsview.aggregate.AggregateResultsView;
import t3.utils.properties.AppSettings;
import t3.utils.query.model.AggregateQuery;

/**
 * The documents an aggregating SQL statement (GROUP BY, aggregates, DISTINCT) produced, paged from
 * the cursor the tab opened on its worker thread. The user's aggregation options are put on the
 * query, so reading further pages or running it again uses them.
 */
class SqlAggregateResultsView extends AggregateResultsView {

    /**
     * @param countQuery counts the results for the status line; null for none
     * @param controller the documents controller; cursor results are read from the cursor instead
     * @param pageSize   documents per page; null for the page size of the settings
     */
    SqlAggregateResultsView(SqlTab tab, Composite parent, DocsViewType type, AggregateQuery query,
                            AggregateQuery countQuery, MongoCursor cursor, DocsViewControllerMongo controller,
                            ViewType viewMode, Integer pageSize, AggregationOptions options, LicenseFeature feature) {
        super(parent, type, withOptions(query, options), countQuery, cursor, viewMode,
              pageSize != null ? pageSize : AppSettings.getInstance().getPageSize(), feature);
    }

    private static AggregateQuery withOptions(AggregateQuery query, AggregationOptions options) {
        if (options != null) {
            query.setOptions(options);
        }
        return query;
    }
}
