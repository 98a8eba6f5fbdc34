/*
 * Shows one selected history action in a tab, switching a stack layout between a placeholder, a
 * loading page with spinner, a tree of deleted documents and a comparison view. startScan cancels
 * any scan still running, starts a new batched SyncRunner and returns its future; the caller later
 * passes the finished SyncJob to showResults on the UI thread, which replaces the comparison view.
 * showPreview instead reads deletion records from the encrypted store straight into the tree.
 * currentRun, spinner, connection, query and sort are shared with the ScanPanel base and the stop
 * button's listener.
 */
package app.history.preview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import t3.compare.sync.view.ComparisonView;
import app.eldanex.gui.AppWindow;
import app.history.HistoryModel;
import app.changelog.deletion.DeletionData;
import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.restore.document.DocumentParser;
import app.sync.SyncJob;
import app.sync.SyncJobBuilder;
import app.sync.SyncRunner;
import app.galtator.ui.HistoryRow;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewMode;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.properties.AppSettings;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import app.utils.uuid.DocumentConverter;
import app.utils.document.DocumentField;

public class ActionPreviewPanel extends ScanPanel {

    public ActionPreviewPanel(AggregationToolBar toolBar, int style, Connection2 connection, String query, EncryptedStore file, String sort, AppTabItem app) {
        super(toolBar, style, connection, query, sort);
        changeSource = file;
        // The stack layout must be installed before the pages are built, and createScanArea must
        // run before any scan because it assigns the spinner that startScan starts.
        stackLayout = new StackLayout();
        this.setLayout(stackLayout);
        viewSettings = app;
        loadingPage = createScanArea(this);
        previewTree = createPreviewTree(this);
        previewTree.setViewSettings(viewSettings);
        placeholderPage = createPlaceholderPage(this);
        // The placeholder stays on top until an action is previewed or a scan begins.
        stackLayout.topControl = placeholderPage;

        // The tab is added, selected and then sent a Selection event by hand, so listeners of the
        // toolbar react as if the user had picked the tab.
        CTabItem item = WidgetUtils.createTabItem(toolBar, SWT.NONE);
        item.setText("Action preview");
        item.setControl(this);
        toolBar.setSelection(item);
        toolBar.notifyListeners(SWT.Selection, new Event());
    }

    @Override
    public void showPlaceholder() {
        this.showPage(placeholderPage, stackLayout);
    }
    
    /**
     * Converts each deletion record returned for id (queried with the panel's sort and 100) into a
     * BSON document and then a root field for the tree, which is expanded and raised; a
     * StoreException from the store leaves the current page unchanged.
     */
    public void showPreview(NanoTimeId id) throws StoreException {
        List<DeletionData> rawData = changeSource.listDeletions(sort, id, 100);
        List<DocumentField> documents = new ArrayList<>();
        for (DeletionData deletion : rawData) {
            Document document = DocumentParser.parseDocument(deletion);
            documents.add(DocumentConverter.toRootField(document));
        }
        previewTree.setDocuments(documents);
        previewTree.setExpanded(true);
        showPage(previewTree, stackLayout);
    }

    public boolean isScanRunning() {
        return currentRun != null && currentRun.isRunning();
    }

    public void cancelScan() {
        if (currentRun != null && currentRun.isRunning()) {
            currentRun.cancel();
        }
    }

    /**
     * A scan already in progress is cancelled first, so currentRun tracks one runner at a time.
     */
    @Override
    public CompletableFuture<SyncJob> startScan(HistoryRow action) throws StoreException {
        if (currentRun != null && currentRun.isRunning()) {
            currentRun.cancel();
        }
        showPage(loadingPage, stackLayout);
        spinner.start();
        // Source and target settings are identical: both use this connection's id, query and sort
        // with "{}" for the other two fields, and the comparison covers all fields with empty rule
        // lists.
        CollectionConfig srcDummy = new CollectionConfig(connection.getId(), query, sort, "{}", "{}");
        CollectionConfig dstDummy = new CollectionConfig(connection.getId(), query, sort, "{}", "{}");
        ComparisonConfig dummy = new ComparisonConfig(srcDummy, dstDummy, true, new MatchRuleList(), FieldFilterMode.ALL_FIELDS, new MatchRuleList(), new MatchRuleList());
        // The action's kind becomes the job's source id and its change locator the job's action
        // type.
        NanoTimeId source = action.item.getActionKind();
        ActionType actionType = action.item.getChangeLocator();
        // Batched is true here, unlike the conflict panel's scan.
        SyncJob dummyJob = new SyncJobBuilder()
                .withConnection(connection)
                .withAction(actionType)
                .withSource(source)
                .withBatched(true)
                .withTarget(dummy)
                .build();
        currentRun = new SyncRunner(dummyJob);
        // Completion handling is left to the caller, which passes the finished job to showResults.
        return currentRun.runAll();
    }

    /**
     * Each call disposes the previous comparison view before building a new one, so only one lives
     * inside the panel.
     */
    public void showResults(SyncJob data, HistoryRow action) {
        try {
            if (previewView != null) {
                previewView.dispose();
            }
            previewView = new ConflictsView(this, this, DocsViewMode.DEFAULT, connection, true, true, data, action);
            previewView.setViewSettings(viewSettings);
            HistoryModel result = data.getDiff();
            ComparisonConfig filter = data.getTarget();
            result.rebuildEntries();
            previewView.setConnection(connection);
            previewView.setEntries(result.getSortedEntries());
            previewView.setTitles("Before", "After");
            previewView.setConfig(filter);
            previewView.setItems(result.getItems());
            previewView.setSelectedIndex(0);
            showPage(previewView, stackLayout);
        } catch (StoreException ex) {
            throw new CompletionException(ex);
        }
    }

    /**
     * A vertical scroll bar is requested but hidden; empty labels above and below grab the spare
     * height so the icon and message sit centred.
     */
    private Composite createPlaceholderPage(Composite parent) {
        Composite panel = new Composite(parent, SWT.V_SCROLL);
        panel.setLayout(LayoutBuilder.createGrid()
                .setNumColumns(1)
                .setEqualWidth(false)
                .setSpacing(0,0)
                .setPadding(0,0)
                .setMargins(0, 0, 0, 0)
                .build()
        );
        panel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(1, 1)
                .setGrabExcessSpace(true, true)
                .build()
        );
        panel.getVerticalBar().setVisible(false);

        Label placeHolder = new Label(panel, SWT.NONE);
        placeHolder.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );

        Label img = new Label(panel, SWT.NONE);
        img.setImage(IconRegistry2.getIcon(IconKey.Info));
        img.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build()
        );
        img.setAlignment(SWT.CENTER);

        Label label = new Label(panel, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build()
        );
        label.setText("Please select an action from the list to see its preview.");
        label.setAlignment(SWT.CENTER);

        placeHolder = new Label(panel, SWT.NONE);
        placeHolder.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build()
        );
        return panel;
    }
    
    /**
     * Builds the document tree from the app window's connection app and the global editor and view
     * settings.
     */
    private DocsView createPreviewTree(Composite parent) {
        return new PreviewDocsView(this, parent, DocsViewMode.DEFAULT, AppWindow.getInstance().getConnectionApp(), AppSettings.get().getEditorSettings(), AppSettings.get().getViewSettings());
    }

    /**
     * The history list was read again, with no action selected (a restored, removed or emptied one
     * is gone): the placeholder shows until one is picked.
     */
    public void reloadContent() {
        showPlaceholder();
    }

    @Override
    protected String getStatusMessage() {
        return "Fetching changes. Please wait, this may take a while.";
    }

    /**
     * Fields below are set once in the constructor except previewView, which showResults disposes
     * and replaces on each call.
     */
    private final StackLayout stackLayout;
    private final Composite placeholderPage;
    private final Composite loadingPage;
    private final DocsView previewTree;
    private final EncryptedStore changeSource;
    private ComparisonView previewView;
    private final AppTabItem viewSettings;

}
