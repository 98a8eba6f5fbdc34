package t3.utils.docsview.aggregate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import com.mongodb.client.MongoCursor;

import app.utils.docsview.DocsViewType;
import t3.utils.CurrentOpsQuery;
import t3.utils.LicenseFeature;
import t3.utils.ad.enums.ViewType;
import t3.utils.docsview.base.CursorResultsView;
import t3.utils.query.model.AggregateQuery;
import t3.utils.swt.tabs.AppTabItem;

/**
 * The results of an aggregation run from a query tab: the cursor's documents a page at a time,
 * the database they come from and a status line with the run's times. In compact mode the view
 * takes less room (no title, no status line).
 */
public class AggregateResultsView extends CursorResultsView {

    private final StatusPanel statusPanel;
    private String database;

    public AggregateResultsView(Composite parent, DocsViewType type, AggregateQuery query, AggregateQuery countQuery,
            MongoCursor cursor, ViewType viewType, int pageSize, LicenseFeature feature) {
        super(parent, type, query, countQuery, cursor, viewType, pageSize, feature);
        statusPanel = new StatusPanel(this);
        statusPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addNextPageItem();
        readPage();
    }

    public StatusPanel getStatusPanel() {
        return statusPanel;
    }

    /** Shows the documents a query read. */
    public void load(CurrentOpsQuery result, boolean clearErrors) {
        showResult(result, clearErrors);
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getDatabase() {
        return database;
    }

    public void setCompactMode(boolean compact) {
        ((GridData) statusPanel.getLayoutData()).exclude = compact;
        statusPanel.setVisible(!compact);
        layout(true, true);
    }

    public void setShowTitle(boolean show) {
        setEmbedded(!show);
    }

    public void attachTabItem(AppTabItem tab) {
        setTabItem(tab);
    }
}
