package app.utils.docsview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.capture.CaptureSettings;
import app.utils.connman.Connection2;
import app.utils.docsview.tableview.DocsTableView;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentSet;
import app.utils.document.DocumentValue;
import app.utils.document.FieldType;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.async.AbstractTask;
import app.utils.uuid.async.AsyncTasks;
import app.utils.uuid.DocumentSerializer;
import t3.utils.ClipboardUtil;
import t3.utils.CurrentOpsQuery;
import t3.utils.EvaluationContext;
import t3.utils.accel.ShortcutTable;
import t3.utils.ad.enums.ViewMode;
import t3.utils.ad.enums.ViewType;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.parsing.JsonParseException;
import t3.utils.properties.AppSettings;
import t3.utils.query.core.PagedQuery;
import t3.utils.swt.tabs.AppTabItem;

/**
 * A documents view: the documents a query read (or that were handed over) shown as a tree, a
 * table or JSON text, switched from its toolbar, with a title and a status line. It runs its
 * queries and edits through the documents controller and takes their outcome on the UI thread;
 * results of a request that is no longer the current one are dropped. A view without a
 * controller only shows what it is given and cannot edit.
 */
public class DocsView extends AbstractDocsComposite implements UiCallbacks, DocumentEditor, DocsResult {

    protected final DocsViewType type;
    protected final DocsViewControllerMongo controller;
    protected final EvaluationContext formatter;
    protected final ShortcutTable shortcuts = new ShortcutTable();

    private final StackLayout stack = new StackLayout();
    private final DocsTreeView treeView;
    private final DocsViewHost tableView;
    private final DocsJsonView jsonView;
    private final Label titleLabel;
    private final Label statusLabel;
    private final ToolItem treeItem;
    private final ToolItem tableItem;
    private final ToolItem jsonItem;

    private ViewMode viewMode = ViewMode.TREE_VIEW;
    private List<DocumentField> documents = new ArrayList<>();
    private Connection2 connection;
    private PagedQuery lastQuery;
    private TaskHandle currentRequest;
    private TaskHandle runningOperation;
    private boolean editable = true;
    private boolean embedded;
    private boolean tabsAllowed = true;
    private AppTabItem tabItem;
    private Duration duration;
    private CaptureSettings captureSettings;

    public DocsView(Composite parent, DocsViewType type, DocsViewControllerMongo controller, EvaluationContext formatter) {
        super(parent, false);
        this.type = type;
        this.controller = controller;
        this.formatter = formatter == null ? new DocumentSerializer() : formatter;

        treeItem = addModeItem("Tree", ViewMode.TREE_VIEW);
        tableItem = addModeItem("Table", ViewMode.TABLE_VIEW);
        jsonItem = addModeItem("JSON", ViewMode.JSON_VIEW);
        treeItem.setSelection(true);

        titleLabel = new Label(toolBarComposite, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        statusLabel = new Label(toolBarComposite, SWT.RIGHT);
        statusLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        content.setLayout(stack);
        treeView = new DocsTreeView(content, this.formatter);
        tableView = new DocsViewHost(content, this, this.formatter, shortcuts);
        jsonView = new DocsJsonView(content, this.formatter);
        stack.topControl = treeView;
        initContent();
    }

    private ToolItem addModeItem(String text, ViewMode mode) {
        ToolItem item = new ToolItem(toolBar, SWT.RADIO);
        item.setText(text);
        item.addListener(SWT.Selection, event -> {
            if (((ToolItem) event.widget).getSelection()) {
                setViewMode(mode);
            }
        });
        return item;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /** Shows the documents in the view of that mode; the other views keep their state. */
    public void setViewMode(ViewMode mode) {
        this.viewMode = mode;
        treeItem.setSelection(mode == ViewMode.TREE_VIEW);
        tableItem.setSelection(mode == ViewMode.TABLE_VIEW);
        jsonItem.setSelection(mode == ViewMode.JSON_VIEW);
        stack.topControl = mode == ViewMode.TABLE_VIEW ? tableView : mode == ViewMode.JSON_VIEW ? jsonView : treeView;
        content.layout(true, true);
        refreshView();
    }

    /** Which of the tree, table and JSON views the user may switch to. */
    public void setViewModes(boolean tree, boolean table, boolean json) {
        treeItem.setEnabled(tree);
        tableItem.setEnabled(table);
        jsonItem.setEnabled(json);
        if (!tree && viewMode == ViewMode.TREE_VIEW || !table && viewMode == ViewMode.TABLE_VIEW
                || !json && viewMode == ViewMode.JSON_VIEW) {
            setViewMode(tree ? ViewMode.TREE_VIEW : table ? ViewMode.TABLE_VIEW : ViewMode.JSON_VIEW);
        }
    }

    public DocsTreeView getTreeView() {
        return treeView;
    }

    public DocsViewHost getTableView() {
        return tableView;
    }

    public DocsJsonView getJsonView() {
        return jsonView;
    }

    /** The view of the documents as text. */
    public DocsJsonView getTextView() {
        return jsonView;
    }

    /** The documents shown. */
    public List<DocumentField> getDocuments() {
        return documents;
    }

    @Override
    public List getResults() {
        return documents.isEmpty() ? null : documents;
    }

    /** Shows these documents in every view, in place of those shown before. */
    public void setDocumentList(List<? extends DocumentField> list) {
        this.documents = new ArrayList<>(list);
        DocumentSet set = DocumentSet.empty();
        documents.forEach(set::add);
        treeView.setDocuments(documents);
        tableView.setDocument(set);
        jsonView.showDocuments(documents, true);
        statusLabel.setText(documents.size() + (documents.size() == 1 ? " document" : " documents")
                + (duration == null ? "" : " in " + duration.toMillis() + " ms"));
        toolBarComposite.layout(true);
        updateModeItems();
    }

    /**
     * Shows the documents given as document-tree roots, driver Documents or BSON documents;
     * anything else is skipped.
     */
    public void setDocuments(List documents) {
        List<DocumentField> list = new ArrayList<>();
        for (Object item : documents) {
            if (item instanceof DocumentField) {
                list.add((DocumentField) item);
            } else if (item instanceof Document) {
                list.add(DocumentConverter.toRootField((Document) item));
            } else if (item instanceof BsonDocument) {
                Document document = new DocumentCodec().decode(new BsonDocumentReader((BsonDocument) item),
                        DecoderContext.builder().build());
                list.add(DocumentConverter.toRootField(document));
            } else if (item instanceof BsonValue || item != null) {
                Logger.debug("Not a document, left out of the view: " + item);
            }
        }
        setDocumentList(list);
    }

    /** Shows the elements of an array: the documents among them as documents. */
    public void setArrayField(ArrayField array) {
        List<DocumentField> list = new ArrayList<>();
        for (Object element : array.getElements()) {
            if (element instanceof DocumentField) {
                list.add((DocumentField) element);
            } else if (element instanceof DocumentField2 && ((DocumentField2) element).isContainer()) {
                list.add(DocumentConverter.toRootField(DocumentConverter.toDocument(
                        (app.utils.document.FieldList) element)));
            }
        }
        setDocumentList(list);
    }

    /** Removes every document from the view. */
    public void clear() {
        currentRequest = null;
        duration = null;
        setDocumentList(new ArrayList<>());
    }

    public Connection2 getConnection() {
        return connection;
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    /** Reads the first page of the query's documents into the view. */
    public void runQuery(Connection2 connection, PagedQuery query) {
        if (controller == null) {
            return;
        }
        this.connection = connection;
        this.lastQuery = query;
        // A query without a batch size of its own reads pages of the size the settings give.
        int pageSize = query.getBatchSize() > 0 ? query.getBatchSize() : AppSettings.get().getPageSize();
        currentRequest = controller.startCursorQuery(connection, query, pageSize, 0, this);
        statusLabel.setText("Running query...");
        toolBarComposite.layout(true);
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    /** The status line, such as the shell's report on what it ran. */
    public void setText(String text) {
        statusLabel.setText(text == null ? "" : text);
        toolBarComposite.layout(true);
    }

    /** More about the status, shown when the pointer rests on the status line. */
    public void setDetails(String details) {
        statusLabel.setToolTipText(details);
    }

    /** Opens the view in the tree, table or JSON view the settings name. */
    public void showAs(ViewType viewType) {
        if (viewType != null) {
            setViewMode(ViewMode.valueOf(viewType.name()));
        }
    }

    public void setTitle(String title) {
        titleLabel.setText(title == null ? "" : title);
        toolBarComposite.layout(true);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        updateModeItems();
    }

    /** An embedded view sits inside another panel and shows no title of its own. */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
        titleLabel.setVisible(!embedded);
    }

    /** Opens every node of the tree, or closes them. */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            treeView.getTree().expandAll();
        } else {
            treeView.getTree().collapseAll();
        }
    }

    /** Whether the user may switch between tree, table and JSON. */
    public void setTabsAllowed(boolean allowed) {
        this.tabsAllowed = allowed;
        treeItem.setEnabled(allowed || viewMode == ViewMode.TREE_VIEW);
        tableItem.setEnabled(allowed || viewMode == ViewMode.TABLE_VIEW);
        jsonItem.setEnabled(allowed || viewMode == ViewMode.JSON_VIEW);
    }

    public void setTab(AppTabItem tab) {
        this.tabItem = tab;
    }

    public void setTabItem(AppTabItem tab) {
        this.tabItem = tab;
    }

    /** The tab whose settings the view shows its documents with. */
    public void setViewSettings(AppTabItem tab) {
        this.tabItem = tab;
    }

    public AppTabItem getTabItem() {
        return tabItem;
    }

    /** The selected fields and documents of the view shown. */
    public List<DocumentField2> getSelectedFields() {
        if (viewMode == ViewMode.TABLE_VIEW && tableView.getTableView() != null) {
            List<DocumentField2> selected = new ArrayList<>();
            // The selected cell stands for its row only when one row is selected; several rows
            // stand for their documents.
            if (tableView.getTableView().getSelectedCount() == 1) {
                for (Object value : tableView.getTableView().getSelectedItems()) {
                    selected.add((DocumentField2) value);
                }
            }
            if (selected.isEmpty()) {
                tableView.getTableView().getSelectedDocuments().forEach(value -> selected.add((DocumentField2) value));
            }
            return selected;
        }
        if (viewMode == ViewMode.JSON_VIEW) {
            return new ArrayList<>(documents);
        }
        return treeView.getSelectedFields();
    }

    /** True when a field or element is selected rather than a whole document. */
    public boolean isFieldNode() {
        List<DocumentField2> selected = getSelectedFields();
        return !selected.isEmpty() && !(selected.get(0) instanceof DocumentField);
    }

    /**
     * What can be done with the selection: in the table as its columns say, elsewhere by whether
     * documents or fields are selected and whether the view may edit.
     */
    public FilterQuery getFilterQuery() {
        DocsTableView table = tableView.getTableView();
        if (viewMode == ViewMode.TABLE_VIEW && table != null && table.isUsable()) {
            return table.getQuery();
        }
        FilterQuery query = new FilterQuery(this::isReadOnly);
        List<DocumentField2> selected = getSelectedFields();
        query.setRefresh(lastQuery != null);
        query.setAddDoc(true);
        if (!selected.isEmpty()) {
            boolean field = isFieldNode();
            query.setCopyDoc(!field);
            query.setCopyMultipleDocs(selected.size() > 1);
            query.setViewJson(true);
            query.setEditJson(!field && selected.size() == 1);
            query.setDeleteDoc(!field);
            query.setRemoveMultiple(!field && selected.size() > 1);
            query.setCompareDocuments(!field && selected.size() > 1);
            query.setCopyValue(field);
            query.setEditValue(field && selected.size() == 1);
            query.setRenameKey(field && selected.size() == 1 && !selected.get(0).isInArray());
            query.setRemoveField(field);
            query.setAddKey(selected.size() == 1 && selected.get(0) instanceof app.utils.document.FieldList);
            query.setAddElement(selected.size() == 1 && selected.get(0) instanceof ArrayField);
            query.setCopyIdAsDate(selected.size() == 1 && selected.get(0).getType() == FieldType.OBJECT_ID);
            // A DBRef, or an id in a field, can be followed to the document it names.
            query.setFollowId(field && selected.size() == 1
                    && (selected.get(0).getType() == FieldType.DBREF || selected.get(0).getType() == FieldType.OBJECT_ID));
        }
        return query;
    }

    /** Puts the selected field on the clipboard in the form asked for. */
    public void copy(DocsCopyTarget target) {
        List<DocumentField2> selected = getSelectedFields();
        if (!selected.isEmpty()) {
            String text = controller != null ? controller.formatForCopy(selected.get(0), target)
                    : formatter.getTextValue(selected.get(0));
            if (text != null) {
                ClipboardUtil.copyText(text);
            }
        }
    }

    /** Puts the selected documents (or the documents of the selected fields) on the clipboard. */
    public void copyDocument() {
        List<DocumentField2> selected = getSelectedFields();
        if (!selected.isEmpty()) {
            ClipboardUtil.copyText(controller != null ? controller.serializeSelection(selected)
                    : DocsViewControllerMongo.documentsOf(selected).stream()
                            .map(document -> formatter.getDefaultFormat().formatField(document).text)
                            .collect(java.util.stream.Collectors.joining(System.lineSeparator())));
        }
    }

    /**
     * Inserts the document on the clipboard into the collection of the last query, then reads the
     * documents again.
     */
    public void pasteDocuments() {
        if (lastQuery == null || connection == null || isReadOnly()) {
            return;
        }
        String text = ClipboardUtil.getText();
        if (text == null || text.isBlank()) {
            return;
        }
        try {
            insertDocument(connection, lastQuery.getDatabaseName(), lastQuery.getCollectionName(),
                    new JsonParser2().parseFields(text, true), "Paste Document");
        } catch (JsonParseException e) {
            showError("Paste Document", e);
        }
    }

    /**
     * Stores the document in the collection, then reads the documents again once it is stored (a
     * reload started at once could still miss it).
     */
    public void insertDocument(Connection2 target, String database, String collection, DocumentField document,
            String title) {
        AsyncTasks.startTask(new InsertDocumentTask(controller, target, database, collection,
                DocumentConverter.toDocument(document)), this, new AbstractTask() {
                    @Override
                    public void run() {
                        if (hasError()) {
                            showError(title, getError());
                        }
                        reloadDocuments();
                    }
                });
    }

    // DocumentViewer and UiCallbacks

    @Override
    public void asyncExecOnUiThread(Runnable operation) {
        if (!isDisposed()) {
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    operation.run();
                }
            });
        }
    }

    @Override
    public boolean isCurrentRequest(TaskHandle request) {
        return request != null && request == currentRequest;
    }

    @Override
    public void showResult(CurrentOpsQuery result, boolean clearErrors) {
        if (result.getDuration() != null) {
            duration = result.getDuration();
        }
        setDocumentList(result.getDocuments());
    }

    @Override
    public void onQueryAborted(CurrentOpsQuery result) {
        statusLabel.setText("Query stopped");
        toolBarComposite.layout(true);
    }

    @Override
    public void onQueryFailed(CurrentOpsQuery result, Throwable error) {
        statusLabel.setText("Query failed");
        toolBarComposite.layout(true);
        showError("Query failed", error);
    }

    @Override
    public void refreshView() {
        treeView.getTree().refresh();
        DocsTableView table = tableView.getTableView();
        if (table != null && table.isUsable() && tableView.getDataSource() != null) {
            tableView.showDataSource(tableView.getDataSource().reload());
        }
        jsonView.showDocuments(documents, false);
    }

    @Override
    public void showError(String title, Throwable error) {
        Logger.debug(error, title);
        MessageDialog.openError(getShell(), title, String.valueOf(error.getMessage()));
    }

    @Override
    public void notifyChange(ArrayField element, ChangeKind kind) {
        refreshView();
    }

    @Override
    public void onStarted(TaskHandle handle) {
        this.runningOperation = handle;
    }

    @Override
    public void beginEdit(DocumentField2 field) {
        refreshView();
    }

    @Override
    public void endEdit(DocumentField2 field, Throwable error) {
        runningOperation = null;
        if (error != null) {
            showError("Edit Value", error);
        }
        refreshView();
    }

    @Override
    public void replaceDocument(DocumentField oldDocument, DocumentField newDocument) {
        int index = documents.indexOf(oldDocument);
        if (index >= 0) {
            documents.set(index, newDocument);
            setDocumentList(documents);
        }
    }

    /** Runs the last query again; without one the view is only redrawn. */
    @Override
    public void reloadDocuments() {
        if (lastQuery != null && connection != null) {
            runQuery(connection, lastQuery);
        } else {
            refreshView();
        }
    }

    @Override
    public void showDocument(String title, DocumentField document) {
        MessageDialog.openInformation(getShell(), title, formatter.getDefaultFormat().formatField(document).text);
    }

    @Override
    public void showMessage(String title, String message) {
        MessageDialog.openInformation(getShell(), title, message);
    }

    @Override
    public void reportError(String title, String message, Exception error) {
        Logger.debug(error, title);
        MessageDialog.openError(getShell(), title, error == null ? message : message + "\n\n" + error.getMessage());
    }

    @Override
    public void reportValueError(DocumentField2 field, Object oldValue, Exception error) {
        reportError("Edit Value", "The value of '" + field.describe() + "' was not changed.", error);
        refreshView();
    }

    // DocumentEditor

    @Override
    public boolean isReadOnly() {
        return !editable || controller == null || controller.isReadOnly();
    }

    /** Brings the toolbar in line with the selection. */
    @Override
    public void refresh() {
        updateModeItems();
    }

    private void updateModeItems() {
        treeItem.setEnabled(tabsAllowed || viewMode == ViewMode.TREE_VIEW);
        tableItem.setEnabled(tabsAllowed || viewMode == ViewMode.TABLE_VIEW);
        jsonItem.setEnabled(tabsAllowed || viewMode == ViewMode.JSON_VIEW);
    }

    @Override
    public void setValue(DocumentValue value, FieldType fieldType, Object newValue, CaptureSettings capture) {
        if (lastQuery == null || isReadOnly()) {
            return;
        }
        controller.updateFieldValueOptional(connection, lastQuery.getDatabaseName(), lastQuery.getCollectionName(),
                this, (DocumentField2) value, fieldType, newValue, Optional.ofNullable(capture));
    }

    /**
     * The array is found under the row by the column path; its element at the index gets the new
     * value, in this document only or in every document of the scope.
     */
    @Override
    public void setValueAt(DocumentValue row, List columnPath, int index, String previousValue, FieldType fieldType,
            Object newValue, DocumentScope scope, CaptureSettings capture) {
        DocumentField2 field = ((DocumentField2) row).resolvePath(columnPath);
        if (!(field instanceof ArrayField) || index < 0 || index >= ((ArrayField) field).childCount()) {
            return;
        }
        DocumentField2 element = ((ArrayField) field).getElement(index);
        if (scope == null || scope == DocumentScope.CURRENT_DOCUMENT) {
            setValue(element, fieldType, newValue, capture);
        } else if (lastQuery != null && !isReadOnly()) {
            controller.editValue(connection, lastQuery.getDatabaseName(), lastQuery.getCollectionName(), this, element,
                    previousValue, newValue, scope, false, fieldType, capture);
        }
    }

    @Override
    public CaptureSettings getCaptureSettings() {
        return captureSettings;
    }

    /** The history capture edits of this view run with; null keeps history off. */
    public void setCaptureSettings(CaptureSettings settings) {
        this.captureSettings = settings;
    }

    /** Stops the query or operation this view waits for; its result will be dropped. */
    @Override
    public void cancelOperation() {
        if (currentRequest != null && controller != null && !controller.isTaskDone(currentRequest)) {
            TaskHandle stopped = currentRequest;
            currentRequest = null;
            statusLabel.setText("Query stopped");
            Logger.debug("Stopped waiting for " + stopped);
        }
        runningOperation = null;
    }

    public boolean isRunning() {
        return runningOperation != null || currentRequest != null && controller != null && !controller.isTaskDone(currentRequest);
    }
}
