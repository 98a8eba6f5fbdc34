package t3.utils.docsview.base;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewType;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import t3.utils.LicenseFeature;
import t3.utils.NamedThread;
import t3.utils.ad.enums.ViewType;
import t3.utils.query.model.AggregateQuery;

/**
 * A read-only documents view over the open cursor of a query (an aggregation): it reads a page of
 * documents off the UI thread and shows them, and its "Next Page" tool item reads the next one
 * while the cursor has more. The queries are kept so that a subclass can run them again.
 */
public abstract class CursorResultsView extends DocsView {

    protected final AggregateQuery query;
    protected final AggregateQuery countQuery;
    protected final LicenseFeature feature;
    protected final List<ToolItem> toolItems = new ArrayList<>();
    protected MongoCursor cursor;
    protected int pageSize;
    private ToolItem nextPageItem;
    private boolean reading;

    protected CursorResultsView(Composite parent, DocsViewType type, AggregateQuery query, AggregateQuery countQuery,
            MongoCursor cursor, ViewType viewType, int pageSize, LicenseFeature feature) {
        super(parent, type, null, new DocumentSerializer());
        this.query = query;
        this.countQuery = countQuery;
        this.cursor = cursor;
        this.feature = feature;
        this.pageSize = pageSize > 0 ? pageSize : 50;
        setEditable(false);
        showAs(viewType);
    }

    /** Adds the tool item that reads the next page. */
    protected void addNextPageItem() {
        nextPageItem = new ToolItem(toolBar, SWT.PUSH);
        nextPageItem.setText("Next Page");
        nextPageItem.setToolTipText("Read the next " + pageSize + " documents");
        nextPageItem.addListener(SWT.Selection, event -> readPage());
        toolItems.add(nextPageItem);
    }

    /** Reads the next page of the cursor, off the UI thread, and shows it. */
    public void readPage() {
        MongoCursor source = cursor;
        if (source == null || reading) {
            return;
        }
        reading = true;
        updateItems();
        new NamedThread(() -> {
            List<DocumentField> page = new ArrayList<>();
            Throwable failure = null;
            try {
                while (page.size() < pageSize && source.hasNext()) {
                    page.add(DocumentConverter.toRootField((Document) source.next()));
                }
            } catch (RuntimeException e) {
                failure = e;
            }
            Throwable error = failure;
            asyncExecOnUiThread(() -> {
                reading = false;
                if (error != null) {
                    Logger.debug(error, "Reading the results failed");
                    onQueryFailed(null, error);
                } else {
                    setDocumentList(page);
                }
                updateItems();
            });
        }, "results page").start();
    }

    /** Shows the results of a new cursor, from its first page. */
    public void setCursor(MongoCursor cursor) {
        if (this.cursor != null && this.cursor != cursor) {
            this.cursor.close();
        }
        this.cursor = cursor;
        readPage();
    }

    /** Whether the view is idle, so that running the query again makes sense. */
    public boolean canRefresh() {
        return !reading && !isDisposed();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toolItems.forEach(item -> item.setEnabled(enabled));
    }

    private void updateItems() {
        if (nextPageItem != null && !nextPageItem.isDisposed()) {
            nextPageItem.setEnabled(!reading && cursor != null);
        }
    }

    @Override
    public void dispose() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }
}
