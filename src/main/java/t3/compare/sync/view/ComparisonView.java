package t3.compare.sync.view;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.cache.secure.StoreException;
import app.evnorio.ComparisonConfig;
import app.restore.model.IdSet;
import app.sync.SyncJob;
import app.sync.SyncRunner;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewMode;
import sync.view.DiffTreePair;
import sync.view.NextPageAdapter;
import sync.view.PreviousPageAdapter;
import sync.view.SyncViewContainer;
import t3.compare.result.entry.DiffEntry;
import t3.utils.swt.GridDataBuilder;

/**
 * Two-pane view of a Collection History action: each document as the history holds it beside the
 * document as it is now (or as the action left it), page by page. The pages are built by the
 * action's sync job, which reads the history store and the collection off the UI thread.
 * Subclasses say what a refresh does.
 */
public abstract class ComparisonView extends SyncViewContainer {

    private final SyncRunner runner;
    private Label pageLabel;
    private Label changedFieldsLabel;
    private Button previousButton;
    private Button nextButton;
    private Item tabItem;
    private IdSet filter = IdSet.empty();

    /**
     * The history is only looked at here: nothing in the view edits or copies documents.
     */
    protected ComparisonView(Composite parent, DocsViewMode mode, Connection2 connection, boolean paged, boolean editable,
            SyncJob job) throws StoreException {
        super(parent, mode, paged, false);
        this.runner = new SyncRunner(job);
        setConnection(connection);
        setProfile(job.getTarget());
    }

    /** Runs the action's scan again and shows its outcome. */
    public abstract void refresh();

    @Override
    protected void createToolbars(Composite parent) {
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(3, 1).build());
        bar.setLayout(new GridLayout(5, false));
        previousButton = new Button(bar, SWT.PUSH);
        previousButton.setText("< Previous");
        previousButton.addSelectionListener(new PreviousPageAdapter(this));
        nextButton = new Button(bar, SWT.PUSH);
        nextButton.setText("Next >");
        nextButton.addSelectionListener(new NextPageAdapter(this));
        pageLabel = new Label(bar, SWT.NONE);
        changedFieldsLabel = new Label(bar, SWT.NONE);
        changedFieldsLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        Button refresh = new Button(bar, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addListener(SWT.Selection, e -> refresh());
        bar.setVisible(paged);
    }

    @Override
    protected void createButtonRows(Composite parent) {
        sourceLabel = new CLabel(parent, SWT.NONE);
        sourceLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        new Label(parent, SWT.NONE);
        targetLabel = new CLabel(parent, SWT.NONE);
        targetLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
    }

    @Override
    protected void showPage(int page) {
        showLoadedDocuments();
        int total = pairs.size();
        int last = Math.min(total, page + sourceDocs.size());
        pageLabel.setText(total == 0 ? "No documents" : (page + 1) + " - " + last + " of " + total
                + (filter.isEmpty() ? "" : " (" + filter.size() + " with changes)"));
        previousButton.setEnabled(page > 0);
        nextButton.setEnabled(last < total);
        pageLabel.getParent().layout();
        linkCanvas.redraw();
    }

    @Override
    public void setProfile(ComparisonConfig profile) {
        this.profile = profile;
        setSelectedItem(profile.getEffectiveMatchFields());
        setViewMode(profile.getCompareMode());
        setFocusedItem(profile.getComparisonFields());
        setHighlightedItem(profile.getIgnoredFields());
    }

    /** Pages are read through the action's sync job rather than by fetching both collections. */
    @Override
    protected void loadPage(int from, int count) {
        onInit();
        currentPage = Math.max(0, from);
        if (pairs.isEmpty()) {
            sourceDocs.clear();
            targetDocs.clear();
            showPage(0);
            return;
        }
        int start = Math.max(0, Math.min(from, pairs.size() - 1));
        CompletableFuture<SyncJob> page = runner.runUpdates(start, count, new ArrayList<>(pairs));
        page.whenComplete((job, error) -> {
            if (isDisposed()) {
                return;
            }
            getDisplay().asyncExec(() -> {
                if (isDisposed() || (tabItem != null && tabItem.isDisposed())) {
                    return;
                }
                if (error != null) {
                    Logger.error(error, "Reading the history page failed");
                    return;
                }
                sourceDocs.clear();
                targetDocs.clear();
                for (Object result : job.getResults()) {
                    DiffTreePair pair = (DiffTreePair) result;
                    if (pair != null) {
                        sourceDocs.add(pair.getSourceTree());
                        targetDocs.add(pair.getTargetTree());
                    }
                }
                showPage(start);
            });
        });
    }

    /** A running page read is stopped before another one starts. */
    @Override
    public void onInit() {
        runner.cancel();
    }

    /** Loads stop once the tab is closed. */
    public void setViewSettings(Item tabItem) {
        this.tabItem = tabItem;
    }

    public void setConnection(Connection2 connection) {
        setSourceConnection(connection);
        setTargetConnection(connection);
    }

    public void setEntries(List<DiffEntry> entries) {
        setPairs(entries);
    }

    public void setTitles(String sourceTitle, String targetTitle) {
        sourceLabel.setText(sourceTitle);
        targetLabel.setText(targetTitle);
    }

    public void setConfig(ComparisonConfig config) {
        setProfile(config);
    }

    /** The paths of the fields the action changed. */
    public void setItems(List<String> changedPaths) {
        changedFieldsLabel.setText(changedPaths.isEmpty() ? "" : "Changed fields: " + String.join(", ", changedPaths));
        changedFieldsLabel.getParent().layout();
    }

    /** The documents that conflict with the history. */
    public void setFilter(IdSet filter) {
        this.filter = filter == null ? IdSet.empty() : filter;
    }

    /** Shows the page holding the entry with the given index. */
    public void setSelectedIndex(int index) {
        goToPage(Math.max(0, index) / pageSize);
    }
}
