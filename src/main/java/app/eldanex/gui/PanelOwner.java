package app.eldanex.gui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.Filters;

import app.utils.connman.Connection2;
import app.utils.connman.ServerConnection;
import t3.utils.ClosableTab;
import t3.utils.gui.DocumentChangeListener;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.properties.AppSettings;
import t3.utils.query.QueryTab;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.text.JsonEditor;

/**
 * The base of the collection tab: a find query on one collection (filter, projection, sort,
 * skip, limit, comment, collation), run page by page, with its documents in a table whose
 * columns are the top-level fields of the page. The query and the view are written to the tab's
 * descriptor, so a restored tab runs the same query again.
 *
 * Queries run on a pool thread; their page is shown on the UI thread, unless the tab has been
 * closed meanwhile. A read-only lock keeps the tab from changing documents.
 */
public abstract class PanelOwner extends BaseTab implements ClosableTab, DocumentChangeListener, QueryTab {

    static final String FILTER = "query.filter";
    static final String PROJECTION = "query.projection";
    static final String SORT = "query.sort";
    static final String SKIP = "query.skip";
    static final String LIMIT = "query.limit";
    static final String COMMENT = "query.comment";
    static final String COLUMNS = "view.columns";
    static final String FIELDS = "view.fields";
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
    protected Button readOnlyCheck;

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
    private Table table;
    private Label statusLabel;
    private ToolItem runItem;
    private ToolItem deleteItem;

    private Collation collation;
    private int pageSize = AppSettings.current().getPageSize();
    private int page;
    private boolean readOnly;
    private boolean loading;
    private boolean queryChanged;
    private final List<Document> documents = new ArrayList<>();
    private final List<JsonEditor> openEditors = new ArrayList<>();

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

    /** Builds the tool bar, the query fields and the result table. */
    protected void buildLayout() {
        setLayout(new GridLayout(1, false));

        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        runItem = toolItem("Run", this::runPanelAction);
        toolItem("Previous page", () -> fetchPage(Math.max(0, page - 1), currentSkip()));
        toolItem("Next page", () -> fetchPage(page + 1, currentSkip()));
        deleteItem = toolItem("Delete", this::deleteSelectedDocuments);
        readOnlyCheck = new Button(this, SWT.CHECK);
        readOnlyCheck.setText("Read-only");
        readOnlyCheck.addListener(SWT.Selection, e -> refreshState());

        filterPanel = new Composite(this, SWT.NONE);
        filterPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        filterPanel.setLayout(new GridLayout(2, false));
        filterText = field(filterPanel, "Query");
        filterText.addListener(SWT.DefaultSelection, e -> runPanelAction());
        filterText.addListener(SWT.Modify, e -> queryChanged = true);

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

        resultsPanel = new Composite(this, SWT.NONE);
        resultsPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        resultsPanel.setLayout(new GridLayout(1, false));
        table = new Table(resultsPanel, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.addListener(SWT.Selection, e -> updateOnSelect(table.getSelectionIndex(), table.getSelectionCount(), true));
        statusLabel = new Label(resultsPanel, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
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

    /** Shows the given page of the query, counted from 0. */
    public void fetchPage(int page, int skip) {
        this.page = Math.max(0, page);
        runPage(skip, true);
    }

    private void runPage(int skip, boolean explicit) {
        Connection2 connection = getConnection();
        if (connection == null || keyAlias == null || collectionKey == null || loading) {
            return;
        }
        Bson filter;
        Document options;
        try {
            filter = filterText.getText().isBlank() ? Filters.empty() : Document.parse(filterText.getText());
            options = getQueryOptions();
        } catch (RuntimeException e) {
            if (explicit) {
                MessageDialogs.showError(getShell(), "Invalid query", "The query is not valid JSON.", e);
            }
            return;
        }
        int limit = limitSpinner.getSelection();
        int pageSkip = skip + page * pageSize;
        int pageLimit = limit > 0 ? Math.max(0, Math.min(pageSize, limit - page * pageSize)) : pageSize;
        String database = keyAlias;
        String collectionName = collectionKey;
        Collation pageCollation = collation;
        setLoading(true);
        CompletableFuture.supplyAsync(() -> {
            MongoCollection<Document> collection = connection.getDatabase(database).getCollection(collectionName);
            FindIterable<Document> find = collection.find(filter).skip(pageSkip).limit(pageLimit);
            if (options.containsKey("projection")) {
                find = find.projection((Document) options.get("projection"));
            }
            if (options.containsKey("sort")) {
                find = find.sort((Document) options.get("sort"));
            }
            if (options.containsKey("comment")) {
                find = find.comment(options.getString("comment"));
            }
            if (pageCollation != null) {
                find = find.collation(pageCollation);
            }
            return find.into(new ArrayList<>());
        }).whenComplete((page, error) -> WidgetUtils.asyncExec(this, () -> {
            setLoading(false);
            if (error != null) {
                Logger.warn(error, "Query on {0}.{1} failed", database, collectionName);
                MessageDialogs.showError(getShell(), "Query failed", "The query could not be run.", error);
                return;
            }
            showDocuments(page, pageSkip);
        }));
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        if (!runItem.isDisposed()) {
            runItem.setEnabled(!loading);
        }
    }

    private void showDocuments(List<Document> page, int skip) {
        documents.clear();
        documents.addAll(page);
        Set<String> fields = new LinkedHashSet<>();
        page.forEach(document -> fields.addAll(document.keySet()));
        table.setRedraw(false);
        table.removeAll();
        for (TableColumn column : table.getColumns()) {
            column.dispose();
        }
        for (String field : fields) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(field);
            column.setWidth(150);
        }
        for (Document document : page) {
            TableItem item = new TableItem(table, SWT.NONE);
            int i = 0;
            for (String field : fields) {
                Object value = document.get(field);
                item.setText(i++, value == null ? "" : format(value));
            }
        }
        table.setRedraw(true);
        statusLabel.setText(page.isEmpty() ? "No documents" : "Documents " + (skip + 1) + " to " + (skip + page.size()));
        resultsPanel.layout(true, true);
    }

    private static String format(Object value) {
        if (value instanceof Document) {
            return ((Document) value).toJson(JSON);
        }
        if (value instanceof List || value instanceof Map) {
            return new Document("v", value).toJson(JSON).replaceFirst("^\\{\"v\": ", "").replaceFirst("}$", "");
        }
        return String.valueOf(value);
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

    public void refreshResults() {
        refresh();
    }

    protected void reloadView() {
        executeQuery(pageSize, currentSkip(), false);
    }

    /** Clears the results, e.g. when the collection was dropped; the query stays. */
    protected void clearView() {
        documents.clear();
        table.removeAll();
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

    protected int currentRow() {
        return table.getSelectionIndex();
    }

    protected void selectRow(int row) {
        if (row >= 0 && row < table.getItemCount()) {
            table.setSelection(row);
        }
    }

    /** Shows how many documents are selected. */
    public void updateOnSelect(int index, int selection, boolean state) {
        if (state && selection > 0) {
            statusLabel.setText(selection + " of " + documents.size() + " documents selected");
        }
    }

    /** Sets the read-only lock: a locked tab changes no document. */
    protected void applyReadOnly(boolean lock, boolean update) {
        readOnly = lock;
        if (update && !deleteItem.isDisposed()) {
            deleteItem.setEnabled(!lock);
        }
    }

    private void deleteSelectedDocuments() {
        Connection2 connection = getConnection();
        int[] rows = table.getSelectionIndices();
        if (readOnly || connection == null || rows.length == 0) {
            return;
        }
        if (isIdProjectedOut()) {
            showIdProjectedOutHint();
            return;
        }
        if (!MessageDialogs.confirm(getShell(), "Delete documents", "Delete " + rows.length + " document(s)?")) {
            return;
        }
        List<Object> ids = new ArrayList<>();
        for (int row : rows) {
            ids.add(documents.get(row).get("_id"));
        }
        String database = keyAlias;
        String collectionName = collectionKey;
        CompletableFuture.runAsync(() -> connection.getDatabase(database).getCollection(collectionName)
                .deleteMany(Filters.in("_id", ids))).whenComplete((done, error) -> WidgetUtils.asyncExec(this, () -> {
                    if (error != null) {
                        MessageDialogs.showError(getShell(), "Delete failed", "The documents could not be deleted.", error);
                    }
                    refresh();
                }));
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

    /** Opens the AI helper of the tab; the tab remembers it was open. */
    protected void expandAiHelper() {
        if (extraState == null) {
            extraState = new LinkedHashMap<>();
        }
        extraState.put("aiHelperExpanded", true);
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

    protected void restoreColumns(CollectionTabDescriptor descriptor) {
        Object widths = descriptor.get(COLUMNS);
        if (widths instanceof List) {
            TableColumn[] columns = table.getColumns();
            List<?> saved = (List<?>) widths;
            for (int i = 0; i < columns.length && i < saved.size(); i++) {
                columns[i].setWidth(((Number) saved.get(i)).intValue());
            }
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
        List<String> fields = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        for (TableColumn column : table.getColumns()) {
            fields.add(column.getText());
            widths.add(column.getWidth());
        }
        descriptor.put(FIELDS, fields);
        descriptor.put(COLUMNS, widths);
    }

    /** Writes the connection and the read-only lock, which the tab is restored with. */
    protected void writeLayout(CollectionTabDescriptor descriptor) {
        saveState(descriptor);
        descriptor.put(LAYOUT, readOnly);
    }
}
