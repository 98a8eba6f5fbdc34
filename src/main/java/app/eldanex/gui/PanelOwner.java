package app.eldanex.gui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.BsonString;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.model.Collation;

import app.sharing.ResourceType;
import app.utils.connman.Connection2;
import app.utils.connman.ServerConnection;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocumentsEditor;
import app.utils.docsview.DocumentsView;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.ad.enums.ViewMode;
import t3.eldanex.gui.querycode.QueryCodeView;
import t3.eldanex.gui.querycode.StageNode;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.ai.helper.AiHelperPanel;
import t3.eldanex.gui.results.ResultsTabKind;
import t3.utils.ClosableTab;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.export.source.ByteLengthWeigher;
import t3.utils.gui.DocumentChangeListener;
import t3.utils.gui.TabLocation;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.parsing.JsonParseException;
import t3.utils.properties.AppSettings;
import t3.utils.queries.QueryStore;
import t3.utils.query.QueryTab;
import t3.utils.queries.find.FindQuery;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.text.JsonEditor;

/**
 * The base of the collection tab: a find query on one collection (filter, projection, sort,
 * skip, limit, collation), run page by page, with its documents in the documents view
 * ({@link DocumentsEditor}: tree, table and JSON, and the document and field edits). The query
 * and the view are written to the tab's descriptor, so a restored tab runs the same query again.
 *
 * The documents view runs the query through the documents controller and drops the result of a
 * request that is no longer the current one. A read-only lock keeps the tab from changing
 * documents.
 */
public abstract class PanelOwner extends BaseTab implements ClosableTab, DocumentChangeListener, QueryTab, DocumentsView {

    static final String FILTER = "query.filter";
    static final String PROJECTION = "query.projection";
    static final String SORT = "query.sort";
    static final String SKIP = "query.skip";
    static final String LIMIT = "query.limit";
    static final String COMMENT = "query.comment";
    static final String MODE = "view.mode";
    static final String PAGE_SIZE = "view.pageSize";
    static final String SELECTION = "view.selection";
    static final String LAYOUT = "view.layout";

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    /** Sets the connection the tab works on; restored tabs get theirs only once it is open again. */
    final class ConnectionModel {
        void setConnection(Connection2 connection) {
            PanelOwner.this.setConnection(connection);
        }
    }

    /** The query sub-tab of the collection tab: the query itself, which the user may save. */
    final class QueryTabHost {
        QueryTab getActiveTab() {
            return PanelOwner.this;
        }
    }

    protected final AppWindow appWindow;
    private final AppTabItem appTabItem;
    /** The database name, also the short name the help and tab keys use for it. */
    protected String keyAlias;
    /** The collection name. */
    protected String collectionKey;
    protected final ConnectionModel connectionModel = new ConnectionModel();
    private final QueryTabHost tabHost = new QueryTabHost();
    /** Extra entries the subclass wants saved with the tab; written last. */
    protected Map<String, Object> extraState;
    /** A refresh is waiting for the tab to be built. */
    protected boolean pendingRefresh;

    protected Composite filterPanel;
    protected Composite builderPanel;
    protected ToolBar toolBar;
    protected Composite resultsPanel;

    private Text filterText;
    private Text projectionText;
    private Text sortText;
    private Spinner skipSpinner;
    private Spinner limitSpinner;
    private Text commentText;
    /** Made for the tab's connection and collection once they are known, anew when they change. */
    private DocumentsEditor documentsEditor;
    /** The index hint chooser of the query, made with the documents view for its collection. */
    private ComboOwner hintEditor;
    private Label statusLabel;
    private ToolItem runItem;
    private ToolItem deleteItem;
    /** Made when first opened. */
    private AiHelperPanel aiHelper;

    private Collation collation;
    private int pageSize = AppSettings.current().getPageSize();
    private int page;
    private boolean readOnly;
    private boolean queryChanged;
    private final List<JsonEditor> openEditors = new ArrayList<>();

    /** Where the user last worked in the tab: its query fields or its result tabs. */
    TabLocation tabLocation = TabLocation.TOP_LEVEL_TAB;
    /** The result tabs below the query: the documents (Result) and the query as code. */
    private CTabFolder resultTabs;
    /** The Result tab's page, run again when the tab is chosen. */
    Control refreshTab;
    /** The Query Code tab: the tab's query in the language chosen there. */
    QueryCodeView queryCodeTab;
    /** True while a page is being run, so choosing the Result tab meanwhile runs none more. */
    boolean refreshing;

    protected PanelOwner(Composite parent, AppWindow appWindow, ServerConnection connection, AppTabItem appTabItem,
            String databaseName, String collectionName) {
        super(parent, SWT.NONE, connection);
        this.appWindow = appWindow;
        this.appTabItem = appTabItem;
        this.keyAlias = databaseName;
        this.collectionKey = collectionName;
    }

    // ---------------------------------------------------------------- what the subclass adds

    /** The tab's full state, written when the session is saved. */
    public abstract BaseTabDescriptor getState();

    /** The tab's title in the user's language. */
    protected abstract String translateTitle(String title);

    public abstract boolean canClose(boolean force);

    /** Asks whether to keep the changes; true when closing was cancelled. */
    public abstract boolean confirmSaveChanges();

    /** Loads what the tab needs before it is built (help registration...). */
    protected abstract void loadData();

    /** Brings the controls in line with the read-only lock and the settings. */
    protected abstract void refreshState();

    @Override
    public BaseTabDescriptor getStateDescriptor() {
        return getState();
    }

    // ---------------------------------------------------------------- names

    @Override
    public String getDatabase() {
        return keyAlias;
    }

    @Override
    public String getCollection() {
        return collectionKey;
    }

    @Override
    public AppTabItem getAppTabItem() {
        return appTabItem != null ? appTabItem : super.getAppTabItem();
    }

    protected void setCollectionName(String collectionName) {
        collectionKey = collectionName;
    }

    /** Sets the database the tab queries, e.g. the one a schema report was made on. */
    protected void setDatabaseName(String databaseName) {
        keyAlias = databaseName;
    }

    /** Titles the tab, e.g. after the report it was opened from. */
    public void setReportName(String name) {
        setTabText(name);
    }

    /** Names the tab after the database and collection it shows. */
    protected void setNames(String databaseName, String collectionName) {
        keyAlias = databaseName;
        collectionKey = collectionName;
        setTabText(translateTitle(collectionName == null ? "" : collectionName));
    }

    /** The key of the server the tab's connection goes to, or null without a connection. */
    protected String getServerKey() {
        return getConnection() == null ? null : getConnection().getServerKey();
    }

    /** Whether the tab is the selected one of its folder. */
    public boolean isActive() {
        AppTabItem item = getAppTabItem();
        return item != null && !item.isDisposed() && item.getParent().getSelection() == item;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    // ---------------------------------------------------------------- building

    /** Builds the tool bar, the query fields and the documents view. */
    protected void buildLayout() {
        setLayout(new GridLayout(1, false));

        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        runItem = toolItem("Run", this::runPanelAction);
        toolItem("Previous page", () -> showPage(page - 1, currentSkip()));
        toolItem("Next page", () -> showPage(page + 1, currentSkip()));
        deleteItem = toolItem("Delete", this::deleteSelectedDocuments);
        toolItem("AI Helper", this::toggleAiHelper);

        filterPanel = new Composite(this, SWT.NONE);
        filterPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        filterPanel.setLayout(new GridLayout(2, false));
        filterText = field(filterPanel, "Query");
        filterText.addListener(SWT.DefaultSelection, e -> runPanelAction());
        filterText.addListener(SWT.Modify, e -> queryChanged = true);
        new Label(filterPanel, SWT.NONE).setText("Index hint");

        builderPanel = new Composite(this, SWT.NONE);
        builderPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        builderPanel.setLayout(new GridLayout(4, false));
        projectionText = field(builderPanel, "Projection");
        sortText = field(builderPanel, "Sort");
        new Label(builderPanel, SWT.NONE).setText("Skip");
        skipSpinner = new Spinner(builderPanel, SWT.BORDER);
        skipSpinner.setMaximum(Integer.MAX_VALUE);
        new Label(builderPanel, SWT.NONE).setText("Limit");
        limitSpinner = new Spinner(builderPanel, SWT.BORDER);
        limitSpinner.setMaximum(Integer.MAX_VALUE);
        commentText = field(builderPanel, "Comment");

        resultTabs = new CTabFolder(this, SWT.BORDER);
        resultTabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        resultsPanel = new Composite(resultTabs, SWT.NONE);
        resultsPanel.setLayout(new GridLayout(1, false));
        statusLabel = new Label(resultsPanel, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        refreshTab = resultsPanel;
        resultTab("Result", resultsPanel);
        queryCodeTab = new QueryCodeView(resultTabs, SWT.NONE, StageNode.COLLECTION_TAB);
        queryCodeTab.setLayout(new GridLayout(1, false));
        queryCodeTab.setEditorLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        queryCodeTab.initLanguageSelector();
        queryCodeTab.initEditor();
        resultTab("Query Code", queryCodeTab);
        resultTabs.setSelection(0);
        resultTabs.addSelectionListener(new TabSelectionListener(this, resultTabs));
        resultTabs.setTopRight(new ResultsTabButton(this, resultTabs, SWT.PUSH, new ResultsTabSelectionAdapter(this),
                ResultsTabKind.REFRESH));
        getDocumentsEditor();
    }

    private void resultTab(String title, Control control) {
        CTabItem item = new CTabItem(resultTabs, SWT.NONE);
        item.setText(title);
        item.setControl(control);
    }

    /**
     * The documents view of the tab's connection and collection, made (again) when they are not
     * those it was made for; null while the tab has no connection or collection.
     */
    protected DocumentsEditor getDocumentsEditor() {
        Connection2 connection = getConnection();
        if (connection == null || collectionKey == null || resultsPanel == null) {
            return null;
        }
        if (documentsEditor == null || documentsEditor.getConnection() != connection
                || !Objects.equals(documentsEditor.getDatabaseName(), keyAlias)
                || !documentsEditor.getCollectionName().equals(collectionKey)) {
            if (documentsEditor != null) {
                documentsEditor.dispose();
            }
            // A window without a connection controller (nothing connected yet) gives none.
            DocsViewControllerMongo controller = appWindow.getConnectionApp() != null ? appWindow.getResultsContext()
                    : new DocsViewControllerMongo(null);
            documentsEditor = new DocumentsEditor(resultsPanel, controller, connection, keyAlias, collectionKey);
            documentsEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            documentsEditor.setReadOnly(readOnly, true);
            followLock(documentsEditor);
            if (hintEditor != null) {
                hintEditor.dispose();
            }
            hintEditor = new IndexHintComposite(Map.of("indexes", indexes(connection)))
                    .createHintEditor(new StateStore("parent", filterPanel));
            hintEditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            layout(true, true);
        }
        return documentsEditor;
    }

    /** The collection's indexes, for the hint chooser; none where they cannot be listed (a view). */
    private List<Document> indexes(Connection2 connection) {
        try {
            return connection.getDatabase(keyAlias).getCollection(collectionKey).listIndexes().into(new ArrayList<>());
        } catch (RuntimeException e) {
            Logger.debug(e, "The indexes of {}.{} could not be listed", keyAlias, collectionKey);
            return List.of();
        }
    }

    /** The name of the index chosen as the query's hint, or null. */
    private String hint() {
        return hintEditor == null || hintEditor.isDisposed() ? null : hintEditor.getStateDescriptor().get("hint");
    }

    /**
     * The editor's Read-only item is the tab's one lock: the tab takes the state set there, and
     * {@link #refreshState()} puts back a lock the tab must keep (a view's).
     */
    private void followLock(DocumentsEditor editor) {
        for (Control control : ((Composite) editor.getToolbar()).getChildren()) {
            for (ToolItem item : control instanceof ToolBar ? ((ToolBar) control).getItems() : new ToolItem[0]) {
                if ((item.getStyle() & SWT.CHECK) != 0) {
                    item.addListener(SWT.Selection, e -> {
                        readOnly = editor.isReadOnly();
                        refreshState();
                    });
                }
            }
        }
    }

    /** The view the tab shows its documents in, which the main window's edit menu acts on. */
    public DocsView getDocsView() {
        DocumentsEditor editor = getDocumentsEditor();
        return editor == null ? null : editor.getDocsView();
    }

    private ToolItem toolItem(String text, Runnable action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
        return item;
    }

    private static Text field(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    /** Registers the built tab for the session and titles it. */
    public void finishCreate() {
        setNames(keyAlias, collectionKey);
        registerTab();
    }

    // ---------------------------------------------------------------- the query

    public void setQuery(String filter) {
        filterText.setText(StringUtils.defaultString(filter));
    }

    public void setQueryText(String filter) {
        setQuery(filter);
    }

    public void setProjection(String projection) {
        projectionText.setText(StringUtils.defaultString(projection));
    }

    public void setSort(String sort) {
        sortText.setText(StringUtils.defaultString(sort));
    }

    public void setSkip(int skip) {
        skipSpinner.setSelection(skip);
    }

    public void setLimit(int limit) {
        limitSpinner.setSelection(limit);
    }

    public void setComment(String comment) {
        commentText.setText(StringUtils.defaultString(comment));
    }

    /** The number of documents a page holds. */
    public void setPageSize(int pageSize) {
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }

    public void setCollation(Collation collation) {
        this.collation = collation;
    }

    @Override
    public String getQueryText() {
        return filterText.getText();
    }

    @Override
    public Document getQueryOptions() {
        Document options = new Document();
        putJson(options, "projection", projectionText.getText());
        putJson(options, "sort", sortText.getText());
        if (skipSpinner.getSelection() > 0) {
            options.put("skip", skipSpinner.getSelection());
        }
        if (limitSpinner.getSelection() > 0) {
            options.put("limit", limitSpinner.getSelection());
        }
        if (!commentText.getText().isBlank()) {
            options.put("comment", commentText.getText());
        }
        return options;
    }

    /**
     * The main window's Export on this tab: the export wizard of its documents, offering the query
     * typed here (filter, projection, sort) as the current query when there is one.
     */
    @Override
    public void exportDocuments() {
        DocumentsEditor editor = getDocumentsEditor();
        if (editor == null) {
            return;
        }
        ByteLengthWeigher query = null;
        try {
            Document find = new Document();
            putJson(find, "filter", getQueryText());
            Document options = getQueryOptions();
            options.keySet().retainAll(List.of("projection", "sort"));
            find.putAll(options);
            if (!find.isEmpty()) {
                query = new ByteLengthWeigher(getConnection().getId(), keyAlias, collectionKey, find.toJson(JSON));
            }
        } catch (RuntimeException e) {
            Logger.debug(e, "The query of the tab is not valid JSON; it is not offered for export");
        }
        editor.exportDocuments(query);
    }

    private static void putJson(Document options, String key, String json) {
        if (!json.isBlank()) {
            options.put(key, Document.parse(json));
        }
    }

    /** Whether the projection leaves the _id field out, so documents cannot be told apart. */
    public boolean isIdProjectedOut() {
        String projection = projectionText.getText();
        if (projection.isBlank()) {
            return false;
        }
        Object id = Document.parse(projection).get("_id");
        return id != null && (Boolean.FALSE.equals(id) || (id instanceof Number && ((Number) id).intValue() == 0));
    }

    public void showIdProjectedOutHint() {
        MessageDialogs.showInfo(getShell(), "_id projected out",
                "The projection leaves out the _id field, so the documents shown cannot be edited or deleted.");
    }

    private int currentSkip() {
        return skipSpinner.getSelection();
    }

    /** Runs the query as the fields say, from the first page. */
    public void runPanelAction() {
        executeQuery(pageSize, currentSkip(), true);
    }

    /** Runs the query from the given document on, as a run the user did not ask for. */
    public void executeQuery(int pageSize, int skip) {
        executeQuery(pageSize, skip, false);
    }

    /**
     * Runs the query and shows its first page.
     *
     * @param pageSize documents a page holds
     * @param skip documents to leave out before the first page
     * @param explicit the user asked for the run, so a broken query is reported
     */
    public void executeQuery(int pageSize, int skip, boolean explicit) {
        this.pageSize = pageSize > 0 ? pageSize : this.pageSize;
        page = 0;
        runPage(skip, explicit);
    }

    /** Shows the given page of the query, counted from 1. */
    public void fetchPage(int page, int skip) {
        showPage(page - 1, skip);
    }

    private void showPage(int page, int skip) {
        // Next page stops at the last page: past the limit or past the last document.
        if (page > this.page && !hasPage(page, skip)) {
            return;
        }
        this.page = Math.max(0, page);
        runPage(skip, true);
    }

    /** Whether the page (counted from 0) holds a document: it is inside the limit and one matches there. */
    private boolean hasPage(int page, int skip) {
        int limit = limitSpinner.getSelection();
        if (limit > 0 && page * pageSize >= limit) {
            return false;
        }
        try {
            return getConnection() == null || keyAlias == null
                    || buildQuery(skip + page * pageSize, 1).countMatches() > 0;
        } catch (JsonParseException | RuntimeException e) {
            // A query that does not parse or cannot be counted is reported by the run itself.
            return true;
        }
    }

    /** The tab's find from the given document on, at most limit documents (0: all). */
    private FindQuery buildQuery(int skip, int limit) throws JsonParseException {
        FindQuery query = FindQuery.forCollection(getConnection(), keyAlias, collectionKey)
                .withQueryAndProjection(filterText.getText(), projectionText.getText()).withSort(sortText.getText())
                .withSkip(skip).withLimit(limit);
        query.setCollation(collation);
        query.setHint(hint());
        return query;
    }

    private void runPage(int skip, boolean explicit) {
        DocumentsEditor editor = getDocumentsEditor();
        if (editor == null || keyAlias == null) {
            return;
        }
        int limit = limitSpinner.getSelection();
        int pageSkip = skip + page * pageSize;
        FindQuery query;
        try {
            query = buildQuery(pageSkip, limit > 0 ? Math.max(0, Math.min(pageSize, limit - page * pageSize)) : pageSize);
        } catch (JsonParseException e) {
            if (explicit) {
                MessageDialogs.showError(getShell(), "Invalid query", "The query is not valid JSON.", e);
            }
            return;
        }
        query.setBatchSize(pageSize);
        showQueryCode(query, skip, limit);
        // Edits, reloads and the view's own Run work on the same query.
        editor.setQuery(query);
        refreshing = true;
        try {
            editor.getDocsView().runQuery(getConnection(), query);
        } finally {
            refreshing = false;
        }
        // A query run from the tab is kept in the query manager's history.
        if (explicit) {
            Bookmark run = new Bookmark(null, filterText.getText(), ResourceType.QUERY.getSpecificTypeString());
            run.setTimestamp(Instant.now());
            QueryStore.getInstance().add(run);
        }
        statusLabel.setText("Page " + (page + 1) + ", from document " + (pageSkip + 1));
        resultsPanel.layout(true, true);
    }

    /** Shows the query as the user wrote it (not the page's part of it) in the Query Code tab. */
    private void showQueryCode(FindQuery query, int skip, int limit) {
        t3.utils.query.model.FindQuery code = t3.utils.query.model.FindQuery
                .create(getConnection(), keyAlias, collectionKey)
                .withFilter(query.getFilter(), query.getProjection()).withSort(query.getSort()).withSkip(skip)
                .withLimit(limit).withHint(hint() == null ? null : new BsonString(hint()));
        code.setCollation(collation);
        queryCodeTab.setQuery(code);
    }

    private void setLoading(boolean loading) {
        if (!runItem.isDisposed()) {
            runItem.setEnabled(!loading);
        }
    }

    /** Runs the query again on the page shown. */
    public void refresh() {
        runPage(currentSkip(), false);
    }

    protected void doRefresh() {
        refresh();
    }

    public void refreshContent() {
        refresh();
    }

    /** Shows the Result tab and runs its page again. */
    public void refreshResults() {
        resultTabs.setSelection(0);
        refresh();
    }

    protected void reloadView() {
        executeQuery(pageSize, currentSkip(), false);
    }

    /** Clears the results, e.g. when the collection was dropped; the query stays. */
    protected void clearView() {
        if (getDocsView() != null) {
            getDocsView().clear();
        }
        statusLabel.setText("");
    }

    /** Forgets the page shown, so the next run starts on the first page. */
    protected void resetState() {
        page = 0;
        clearView();
    }

    /** Reopens the tab on a (new) connection and collection; runs the query when asked. */
    protected void reopen(Connection2 connection, String databaseName, String collectionName, boolean run) {
        setConnection(connection);
        setNames(databaseName, collectionName);
        if (run) {
            executeQuery(pageSize, currentSkip(), false);
        }
    }

    // ---------------------------------------------------------------- selection and editing

    /** The place in the page of the document the selection is in, or -1. */
    protected int currentRow() {
        DocsView view = getDocsView();
        List<DocumentField2> selected = view == null ? List.of() : view.getSelectedFields();
        if (selected.isEmpty()) {
            return -1;
        }
        DocumentField2 field = selected.get(0);
        return view.getDocuments().indexOf(field instanceof DocumentField ? field : field.getRecord());
    }

    protected void selectRow(int row) {
        DocsView view = getDocsView();
        if (view != null && row >= 0 && row < view.getDocuments().size()) {
            view.getTreeView().getTree().setSelection(new StructuredSelection(view.getDocuments().get(row)), true);
        }
    }

    /** Shows how many documents are selected. */
    public void updateOnSelect(int index, int selection, boolean state) {
        if (state && selection > 0 && getDocsView() != null) {
            statusLabel.setText(selection + " of " + getDocsView().getDocuments().size() + " documents selected");
        }
    }

    /** Sets the read-only lock: a locked tab changes no document. */
    protected void applyReadOnly(boolean lock, boolean update) {
        readOnly = lock;
        if (documentsEditor != null) {
            documentsEditor.setReadOnly(lock, true);
        }
        if (update && !deleteItem.isDisposed()) {
            deleteItem.setEnabled(!lock);
        }
    }

    /** Deletes the documents selected in the documents view, after the user confirms. */
    private void deleteSelectedDocuments() {
        if (readOnly || documentsEditor == null) {
            return;
        }
        if (isIdProjectedOut()) {
            showIdProjectedOutHint();
            return;
        }
        documentsEditor.deleteSelectedDocuments();
    }

    /** Adds a document editor opened from this tab, so closing the tab can ask about its changes. */
    protected void addEditor(JsonEditor editor) {
        openEditors.add(editor);
    }

    /** One of the document editors with unsaved changes (or null) and how many there are. */
    protected Pair<JsonEditor, Integer> findUnsavedEditors() {
        openEditors.removeIf(editor -> WidgetUtils.isDisposed(editor.getShell()));
        return new Pair<>(openEditors.isEmpty() ? null : openEditors.get(0), openEditors.size());
    }

    protected boolean hasUnsavedChanges() {
        return findUnsavedEditors().getSecond() > 0 || hasQueryTab();
    }

    /** Whether the query was changed since it was last saved. */
    protected boolean hasQueryTab() {
        return queryChanged && !filterText.getText().isBlank();
    }

    protected QueryTabHost getTabHost() {
        return tabHost;
    }

    /** Asks where the query is saved; null when the user cancelled. */
    protected Path resolveSaveTarget(QueryTab tab) {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] { "*.json" });
        dialog.setFileName(collectionKey + "-query.json");
        dialog.setOverwrite(true);
        String file = dialog.open();
        return file == null ? null : Path.of(file);
    }

    /** Saves the query (filter and options) as JSON into the target file. */
    protected void saveTab(QueryTab tab, Path target) {
        if (target == null) {
            return;
        }
        Document query = new Document("database", keyAlias).append("collection", collectionKey)
                .append("filter", tab.getQueryText()).append("options", tab.getQueryOptions());
        try {
            Files.writeString(target, query.toJson(JSON), StandardCharsets.UTF_8);
            queryChanged = false;
        } catch (IOException e) {
            MessageDialogs.showError(getShell(), "Save query", "The query could not be saved to " + target, e);
        }
    }

    /** Opens the AI helper of the tab (a restored tab's, when the licence has it); the tab remembers it was open. */
    protected void expandAiHelper() {
        if (LicenseChecker.isFeatureEnabled(LicenseFeature.AI_HELPER)) {
            showAiHelper(true);
        }
    }

    /** Opens the AI helper below the query, or closes it when open. */
    protected void toggleAiHelper() {
        final boolean open = aiHelper == null || !aiHelper.isVisible();
        if (!open || LicenseChecker.checkFeature(getShell(), LicenseFeature.AI_HELPER)) {
            showAiHelper(open);
        }
    }

    /** The helper writes queries for the tab's collection; a code block it inserts becomes the query's filter. */
    private void showAiHelper(boolean open) {
        if (aiHelper == null) {
            aiHelper = AiHelperPanel.create(this, this::applyGeneratedQuery, () -> showAiHelper(false), this);
            aiHelper.moveAbove(resultsPanel);
            final GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
            data.heightHint = 380;
            aiHelper.setLayoutData(data);
        }
        if (extraState == null) {
            extraState = new LinkedHashMap<>();
        }
        if (open) {
            extraState.put("aiHelperExpanded", true);
            aiHelper.setContext(getConnection(), keyAlias, collectionKey);
            aiHelper.refresh();
        } else {
            extraState.remove("aiHelperExpanded");
        }
        aiHelper.setVisible(open);
        ((GridData) aiHelper.getLayoutData()).exclude = !open;
        layout(true, true);
    }

    /** Puts the filter of a find query (db.getCollection("c").find({...}, ...)) into the Query field. */
    private void applyGeneratedQuery(String query) {
        final int start = query.indexOf(".find(") + ".find(".length();
        if (start < ".find(".length()) {
            setQuery(query);
            return;
        }
        int end = start;
        for (int depth = 0; end < query.length(); end++) {
            final char c = query.charAt(end);
            if (depth == 0 && (c == ',' || c == ')')) {
                break;
            }
            depth += "{[(".indexOf(c) >= 0 ? 1 : "}])".indexOf(c) >= 0 ? -1 : 0;
        }
        setQuery(query.substring(start, end).trim());
    }

    // ---------------------------------------------------------------- restore

    /** Shows that the tab is being restored; nothing can be run until {@link #finishLoad()}. */
    protected void beginLoad() {
        markRestoring();
        setLoading(true);
    }

    protected void finishLoad() {
        setLoading(false);
        markRestored();
    }

    /** Opens the saved connection of a restored tab, then hands it to the callback. */
    protected void bindConnection(CollectionTabDescriptor descriptor, Consumer<Connection2> onOpened) {
        restoreConnection(descriptor, onOpened);
    }

    protected void runDeferred(Runnable action) {
        WidgetUtils.asyncExec(this, action);
    }

    protected void saveState(BaseTabDescriptor state) {
        saveBaseState(state);
    }

    protected void restoreState(BaseTabDescriptor state) {
        loadTabState(state);
    }

    protected void restoreFilter(CollectionTabDescriptor descriptor) {
        setQuery((String) descriptor.get(FILTER));
    }

    protected void restoreSort(CollectionTabDescriptor descriptor) {
        setSort((String) descriptor.get(SORT));
    }

    protected void restoreFields(CollectionTabDescriptor descriptor) {
        setProjection((String) descriptor.get(PROJECTION));
    }

    protected void restoreLimits(CollectionTabDescriptor descriptor) {
        setSkip(((Number) descriptor.getOrDefault(SKIP, 0)).intValue());
        setLimit(((Number) descriptor.getOrDefault(LIMIT, 0)).intValue());
    }

    protected void restoreOptions(CollectionTabDescriptor descriptor) {
        setComment((String) descriptor.get(COMMENT));
    }

    protected void restoreView(CollectionTabDescriptor descriptor) {
        pageSize = ((Number) descriptor.getOrDefault(PAGE_SIZE, pageSize)).intValue();
    }

    /** Shows the documents as tree, table or JSON, as the tab last did. */
    protected void restoreColumns(CollectionTabDescriptor descriptor) {
        Object mode = descriptor.get(MODE);
        if (mode instanceof String && getDocsView() != null) {
            getDocsView().setViewMode(ViewMode.valueOf((String) mode));
        }
    }

    protected void restoreTabState(CollectionTabDescriptor descriptor) {
        Object row = descriptor.get(SELECTION);
        if (row instanceof Number) {
            runDeferred(() -> selectRow(((Number) row).intValue()));
        }
        restoreState(descriptor);
    }

    protected void writeFilter(CollectionTabDescriptor descriptor) {
        descriptor.put(FILTER, filterText.getText());
    }

    protected void writeSort(CollectionTabDescriptor descriptor) {
        descriptor.put(SORT, sortText.getText());
    }

    protected void writeProjection(CollectionTabDescriptor descriptor) {
        descriptor.put(PROJECTION, projectionText.getText());
    }

    protected void writeLimits(CollectionTabDescriptor descriptor) {
        descriptor.put(LIMIT, limitSpinner.getSelection());
    }

    protected void writeSkip(CollectionTabDescriptor descriptor) {
        descriptor.put(SKIP, skipSpinner.getSelection());
    }

    protected void writeOptions(CollectionTabDescriptor descriptor) {
        descriptor.put(COMMENT, commentText.getText());
    }

    protected void writeView(CollectionTabDescriptor descriptor) {
        descriptor.put(PAGE_SIZE, pageSize);
    }

    protected void writeSelection(CollectionTabDescriptor descriptor) {
        descriptor.put(SELECTION, currentRow());
    }

    protected void writeFields(CollectionTabDescriptor descriptor) {
        if (getDocsView() != null) {
            descriptor.put(MODE, getDocsView().getViewMode().name());
        }
    }

    /** Writes the connection and the read-only lock, which the tab is restored with. */
    protected void writeLayout(CollectionTabDescriptor descriptor) {
        saveState(descriptor);
        descriptor.put(LAYOUT, readOnly);
    }
}
