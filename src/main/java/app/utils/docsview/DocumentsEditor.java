package app.utils.docsview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.DBRef;

import app.eldanex.gui.AppWindow;
import app.capture.CaptureSettings;
import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.KeyRelation;
import app.utils.connman.Connection2;
import app.utils.docsview.tableview.DocsTableView;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.document.FieldType;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import dbtool.utils.export.ExportFormat;
import sync.view.DocumentMatchPanel;
import t3.eldanex.gui.document.DocumentPanel;
import t3.eldanex.gui.editor.EditorPanel;
import t3.eldanex.gui.editor.EditorTab;
import t3.utils.docsview.editvalue.StageNode;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.QueryExportSource;
import t3.utils.export.wizard.DatabaseExportWizard;
import t3.utils.export.wizard.pages.options.ExportAvailabilities;
import t3.utils.export.wizard.pages.options.ExportFeatureFlags;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.wizard.T3WizardDialog;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.parsing.JsonParseException;
import t3.utils.properties.AppSettings;
import t3.utils.query.core.PagedQuery;
import t3.utils.table.TableListener;
import t3.utils.queries.find.FindQuery;

/**
 * The documents of a collection tab: a toolbar (run, refresh, cancel, the read-only lock, the
 * view menu) over a {@link DocsView}. It reads the collection's documents page by page and runs
 * the document actions of the main window's menus (view, edit, insert, delete, compare, field and
 * array edits) on the view's selection through the documents controller. A connection set read-only
 * keeps the editor read-only; the lock set here can be taken off again.
 */
public class DocumentsEditor extends AbstractDocsComposite
        implements DocumentView, DocumentsView, EditableView, ResetPanel, DocumentsTab, DocumentPanel, EditorPanel,
        EditorTab {

    final DocsViewControllerMongo controller;
    final Connection2 connection;
    final String database;
    final String collection;
    /** Where the reference fields' ids were last followed to; opened when first needed. */
    private RefTargetStore refTargets;
    final ConnectionPanel connectionPanel;
    final DocsView viewContainer;
    final DocsTreeView viewController;

    ToolItem readOnlyItem;
    ToolItem menuToolItem;
    MenuItem shellFormatItem;
    MenuItem shellMultilineFormatItem;
    MenuItem simpleFormatItem;
    MenuItem simpleMultilineFormatItem;
    MenuItem strictFormatItem;
    private final Menu popupMenu;
    private final Map<MenuItem, FilterCheck> menuChecks = new LinkedHashMap<>();

    private PagedQuery query;
    private boolean readOnly;
    private boolean active = true;
    private Consumer<Connection2> connectionHighlighter;

    /** Which flag of the selection's filter a menu item needs. */
    private interface FilterCheck {
        boolean allows(FilterQuery filter);
    }

    public DocumentsEditor(Composite parent, DocsViewControllerMongo controller, Connection2 connection,
            String database, String collection) {
        super(parent, false);
        this.controller = controller;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.query = FindQuery.forCollection(connection, database, collection);
        query.setBatchSize(AppSettings.getInstance().getPageSize());

        content.setLayout(new GridLayout(1, false));
        connectionPanel = new ConnectionPanel(content, "Expand documents");
        connectionPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        connectionPanel.setSource(connection.getDisplayName(), database, collection);
        viewContainer = new DocsView(content, null, controller, null);
        viewContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewController = viewContainer.getTreeView();
        connectionPanel.addOptionListener(viewContainer::setExpanded);

        popupMenu = new Menu(getShell(), SWT.POP_UP);
        createToolItems();
        fillMenu();
        viewContainer.getTreeView().getControl().setMenu(popupMenu);
        viewContainer.getJsonView().getTextWidget().setMenu(popupMenu);
        // The table builds its row menu on each right-click from its listeners (the table is made
        // with the first documents); this editor's menu is shown in its place.
        viewContainer.getTableView().addListener(new TableListener() {
            @Override
            public void onMenuShow(Menu menu) {
                popupMenu.setLocation(getDisplay().getCursorLocation());
                popupMenu.setVisible(true);
            }
        });
        popupMenu.addListener(SWT.Show, event -> prepareMenu());
        setReadOnly(connection.isReadOnly(), true);
    }

    private void createToolItems() {
        ToolItem run = new ToolItem(toolBar, SWT.PUSH);
        run.setText("Run");
        run.setToolTipText("Read the first page of documents");
        run.addSelectionListener(new ToolActionListener(this));

        ToolItem refresh = new ToolItem(toolBar, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.setToolTipText("Read the documents shown again");
        refresh.addSelectionListener(new RefreshSelectionListener(this));

        ToolItem cancel = new ToolItem(toolBar, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setToolTipText("Stop waiting for the running query");
        cancel.addSelectionListener(new CancelSelectionListener(this, viewContainer));

        readOnlyItem = new ToolItem(toolBar, SWT.CHECK);
        readOnlyItem.setText("Read-only");
        readOnlyItem.addSelectionListener(new ToolBarSelectionListener(this, toolBar));

        ToolItem highlight = new ToolItem(toolBar, SWT.PUSH);
        highlight.setText("Show Connection");
        highlight.addSelectionListener(new ConnectionHighlighter(this));

        ToolItem settings = new ToolItem(toolBar, SWT.PUSH);
        settings.setText("Settings");
        settings.addSelectionListener(new PreferencesSelectionListener(this));

        menuToolItem = new ToolItem(toolBar, SWT.PUSH);
        menuToolItem.setText("Menu");
        menuToolItem.addSelectionListener(new ShowMenuListener(this, popupMenu));
    }

    private MenuItem addAction(Menu menu, String text, Runnable action, FilterCheck check) {
        MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(new ConsumerSelectionAdapter(event -> action.run()));
        menuChecks.put(item, check);
        return item;
    }

    private void fillMenu() {
        addAction(popupMenu, "View Document", this::viewJson, FilterQuery::hasViewJson);
        MenuItem edit = new ContextMenuItem(popupMenu, SWT.PUSH);
        edit.setText("Edit Document...");
        edit.addSelectionListener(new EditSelectionListener(this));
        menuChecks.put(edit, FilterQuery::hasEditJson);
        addAction(popupMenu, "Insert Document...", this::insertDocument, FilterQuery::hasAddDoc);
        addAction(popupMenu, "Copy Document", viewContainer::copyDocument, FilterQuery::hasCopyDoc);
        addAction(popupMenu, "Paste Document", viewContainer::pasteDocuments, FilterQuery::hasPasteDocument);
        addAction(popupMenu, "Delete Document(s)", this::deleteSelectedDocuments, FilterQuery::hasDeleteDoc);
        addAction(popupMenu, "Compare Documents", this::compareDocuments, FilterQuery::hasCompareDocuments);
        new MenuItem(popupMenu, SWT.SEPARATOR);
        addAction(popupMenu, "Edit Value...", this::editValue, FilterQuery::hasEditValue);
        addAction(popupMenu, "Add Field...", this::addField, FilterQuery::hasAddKey);
        addAction(popupMenu, "Rename Field...", this::renameField, FilterQuery::hasRenameKey);
        addAction(popupMenu, "Remove Field", this::removeField, FilterQuery::hasRemoveField);
        addAction(popupMenu, "Add Element...", this::addElement, FilterQuery::hasAddElement);
        addAction(popupMenu, "Follow Reference", this::followReference, FilterQuery::hasFollowId);
        new MenuItem(popupMenu, SWT.SEPARATOR);

        MenuItem formats = new MenuItem(popupMenu, SWT.CASCADE);
        formats.setText("JSON Format");
        Menu formatMenu = new Menu(formats);
        formats.setMenu(formatMenu);
        shellFormatItem = addFormat(formatMenu, "mongo shell", ExportFormat.JSON_MONGO_SHELL);
        shellMultilineFormatItem = addFormat(formatMenu, "mongo shell, multi-line", ExportFormat.JSON_MONGO_SHELL_MULTILINE);
        simpleFormatItem = addFormat(formatMenu, "Simple JSON", ExportFormat.JSON_SIMPLE);
        simpleMultilineFormatItem = new ContextMenuItem(formatMenu, SWT.CHECK);
        simpleMultilineFormatItem.setText("Simple JSON, multi-line");
        simpleMultilineFormatItem.addSelectionListener(new JsonViewSelectionListener(this));
        strictFormatItem = addFormat(formatMenu, "Strict JSON", ExportFormat.JSON_STRICT);
        shellMultilineFormatItem.setSelection(true);

        MenuItem order = new MenuItem(popupMenu, SWT.CASCADE);
        order.setText("Key Order");
        Menu orderMenu = new Menu(order);
        order.setMenu(orderMenu);
        MenuItem alphabetical = new ContextMenuItem(orderMenu, SWT.RADIO);
        alphabetical.setText("Alphabetical");
        alphabetical.addSelectionListener(new AlphabeticalSortListener(this));
        MenuItem custom = new ContextMenuItem(orderMenu, SWT.RADIO);
        custom.setText("As Documents Have Them");
        custom.addSelectionListener(new CustomOrderListener(this));
        custom.setSelection(true);

        new MenuItem(popupMenu, SWT.SEPARATOR);
        MenuItem lock = new ContextMenuItem(popupMenu, SWT.PUSH);
        lock.setText("Lock (Read-only)");
        lock.addSelectionListener(new ReadOnlyActionListener(this));
        MenuItem reload = new ContextMenuItem(popupMenu, SWT.PUSH);
        reload.setText("Reload");
        reload.addSelectionListener(new ReloadSelectionListener(this));
        MenuItem clear = new ContextMenuItem(popupMenu, SWT.PUSH);
        clear.setText("Clear Selection");
        clear.addSelectionListener(new RefreshResetSelectionAdapter(this));
        MenuItem save = new ContextMenuItem(popupMenu, SWT.PUSH);
        save.setText("Save Documents As...");
        save.addSelectionListener(new ActionSelectionAdapter(this) {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
                exportDocuments();
            }
        });
    }

    /** A format item: checking it makes it the only checked one and shows the JSON in it. */
    private MenuItem addFormat(Menu menu, String text, ExportFormat format) {
        MenuItem item = new ContextMenuItem(menu, SWT.CHECK);
        item.setText(text);
        item.addListener(SWT.Selection, event -> {
            if (!item.getSelection()) {
                return;
            }
            for (MenuItem other : menu.getItems()) {
                other.setSelection(other == item);
            }
            viewContainer.getJsonView().setFormat(format);
            AppSettings.getInstance().setJsonFormat(format);
            AppSettings.getInstance().save();
        });
        return item;
    }

    @Override
    public DocsView getDocsView() {
        return viewContainer;
    }

    @Override
    public org.eclipse.swt.widgets.Control getToolbar() {
        return toolBarComposite;
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    public String getCollectionName() {
        return collection;
    }

    /** The query the documents are read with; a null query reads the whole collection. */
    public void setQuery(PagedQuery query) {
        this.query = query != null ? query : FindQuery.forCollection(connection, database, collection);
        if (this.query.getBatchSize() <= 0) {
            this.query.setBatchSize(AppSettings.getInstance().getPageSize());
        }
    }

    public void setConnectionHighlighter(Consumer<Connection2> highlighter) {
        this.connectionHighlighter = highlighter;
    }

    /** Reads the first page of the query's documents. */
    public void performAction() {
        query.setSkip(0);
        viewContainer.runQuery(connection, query);
    }

    /** Reads the documents shown again. */
    public void refreshDocuments() {
        viewContainer.reloadDocuments();
    }

    @Override
    public void refreshContent() {
        viewContainer.refreshView();
    }

    /** Reads the documents again, from the first page when resetScroll is set. */
    public void reload(boolean resetScroll) {
        if (resetScroll) {
            performAction();
        } else {
            refreshDocuments();
        }
    }

    public void refresh() {
        viewContainer.refresh();
        updateToolbar();
    }

    public boolean isTreeView() {
        return viewContainer.getViewMode() == t3.utils.ad.enums.ViewMode.TREE_VIEW;
    }

    public boolean isTableView() {
        return viewContainer.getViewMode() == t3.utils.ad.enums.ViewMode.TABLE_VIEW;
    }

    public boolean isJsonView() {
        return viewContainer.getViewMode() == t3.utils.ad.enums.ViewMode.JSON_VIEW;
    }

    public void highlightConnection() {
        if (connectionHighlighter != null) {
            connectionHighlighter.accept(connection);
        }
    }

    // Read-only lock

    public boolean isReadOnly() {
        return readOnly;
    }

    /** A lock set here can be taken off; one the connection sets cannot. */
    public boolean canUnlock() {
        return !connection.isReadOnly();
    }

    public void unlock() {
        if (canUnlock()) {
            setReadOnly(false, false);
        }
    }

    public void applyReadOnly(boolean readOnly) {
        setReadOnly(readOnly, false);
        refresh();
    }

    /**
     * @param fromConnection whether the connection's own setting asks for it (then the lock
     *        item cannot take it off)
     */
    public void setReadOnly(boolean readOnly, boolean fromConnection) {
        this.readOnly = readOnly || fromConnection && connection.isReadOnly();
        updateReadOnlyState();
        updateToolbar();
    }

    public void updateReadOnlyState() {
        viewContainer.setEditable(!readOnly);
    }

    public void updateToolbar() {
        readOnlyItem.setSelection(readOnly);
        readOnlyItem.setToolTipText(readOnly ? (canUnlock() ? "Read-only: select to unlock" : "The connection is read-only")
                : "Lock the documents against changes");
    }

    /** Enables the menu actions the selection allows; an inactive editor offers none. */
    public void prepareMenu() {
        FilterQuery filter = getFilterQuery();
        menuChecks.forEach((item, check) -> item.setEnabled(active && check.allows(filter)));
    }

    @Override
    public boolean isOperationBlocked(String operation) {
        if (isReadOnly()) {
            MessageDialog.openInformation(getShell(), "Read-only",
                    "The " + operation + " is not possible while the documents are read-only.");
            return true;
        }
        return false;
    }

    // Selection

    @Override
    public FilterQuery getFilterQuery() {
        return viewContainer.getFilterQuery();
    }

    @Override
    public FilterQuery getQuery() {
        return getFilterQuery();
    }

    @Override
    public void resetSelection() {
        viewContainer.getTreeView().getTree().setSelection(null);
        DocsTableView table = viewContainer.getTableView().getTableView();
        if (table != null && table.isUsable()) {
            table.selectRows(List.of());
        }
    }

    /** An editor whose tab is left stops offering its menu actions until it is active again. */
    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    private List<DocumentField2> selection() {
        return viewContainer.getSelectedFields();
    }

    /**
     * Opens the document the selected reference points to in a collection tab of its own. A DBRef
     * names its collection (and database); a plain id is looked up where its field's references
     * were last followed to (the field's own collection the first time), which the user confirms.
     */
    public void followReference() {
        DocumentField2 field = selectedField();
        if (field == null) {
            return;
        }
        if (field.getValue() instanceof DBRef) {
            DBRef ref = (DBRef) field.getValue();
            AppWindow.getInstance().openReferenceTab(connection, ref.getId(),
                    ref.getDatabaseName() != null ? ref.getDatabaseName() : database, ref.getCollectionName());
            return;
        }
        if (refTargets == null) {
            refTargets = new RefTargetStore();
        }
        DbTarget target = refTargets.loadTargets(connection, database, collection, field.getPath());
        InputDialog dialog = new InputDialog(getShell(), "Follow Reference",
                "The collection the id refers to (database.collection):",
                target.databaseName + "." + target.collectionName,
                text -> text.indexOf('.') > 0 ? null : "Enter it as database.collection");
        if (dialog.open() != Window.OK) {
            return;
        }
        String[] names = dialog.getValue().split("\\.", 2);
        refTargets.saveTargets(connection, database, collection, field.getPath(), names[0], names[1]);
        AppWindow.getInstance().openReferenceTab(connection, field.getValue(), names[0], names[1]);
    }

    private DocumentField2 selectedField() {
        List<DocumentField2> selected = selection();
        return selected.isEmpty() ? null : selected.get(0);
    }

    // Document actions

    @Override
    public void viewJson() {
        DocumentField2 field = selectedField();
        if (field != null) {
            DocumentField document = field.getRecord() != null ? field.getRecord() : (DocumentField) field;
            viewContainer.showDocument("View Document", document);
        }
    }

    @Override
    public void editJson() {
        editDocument();
    }

    /** Edits the selected document as JSON text and stores it when the text is accepted. */
    @Override
    public void editDocument() {
        DocumentField2 field = selectedField();
        if (field == null || isOperationBlocked("document modification")) {
            return;
        }
        DocumentField document = field instanceof DocumentField ? (DocumentField) field : field.getRecord();
        String text = viewContainer.formatter.getDefaultFormat().formatField(document).text;
        InputDialog dialog = new InputDialog(getShell(), "Edit Document", "The document as JSON:", text,
                this::validateJson) {
            @Override
            protected int getInputTextStyle() {
                return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
            }
        };
        if (dialog.open() != Window.OK) {
            return;
        }
        try {
            controller.updateFromJsonText(connection, database, collection, viewContainer, document, dialog.getValue(),
                    null, new DocumentUpdateResultTask(controller,
                            (message, error) -> viewContainer.reportError("Edit Document", (String) message, (Exception) error),
                            message -> {
                                refreshDocuments();
                                return message;
                            }),
                    new DocumentField[1], viewContainer.getCaptureSettings());
        } catch (JsonParseException e) {
            viewContainer.showError("Edit Document", e);
        }
    }

    private String validateJson(String text) {
        try {
            new JsonParser2().parseFields(text, true);
            return null;
        } catch (JsonParseException e) {
            return e.getMessage();
        }
    }

    /** Inserts a document typed as JSON, then reads the documents again. */
    public void insertDocument() {
        if (isOperationBlocked("insert")) {
            return;
        }
        InputDialog dialog = new InputDialog(getShell(), "Insert Document", "The new document as JSON:", "{\n  \n}",
                this::validateJson) {
            @Override
            protected int getInputTextStyle() {
                return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
            }
        };
        if (dialog.open() != Window.OK) {
            return;
        }
        try {
            viewContainer.insertDocument(connection, database, collection,
                    new JsonParser2().parseFields(dialog.getValue(), true), "Insert Document");
        } catch (JsonParseException e) {
            viewContainer.showError("Insert Document", e);
        }
    }

    @Override
    public void deleteDocument() {
        deleteSelectedDocuments();
    }

    /** Deletes the documents of the selection after the user confirms, then reads them again. */
    @Override
    public void deleteSelectedDocuments() {
        List<DocumentField2> selected = selection();
        if (selected.isEmpty() || isOperationBlocked("deletion")) {
            return;
        }
        LinkedHashSet<DocumentField> documents = DocsViewControllerMongo.documentsOf(selected);
        if (!MessageDialog.openConfirm(getShell(), "Delete Documents",
                "Delete " + documents.size() + " document(s) from " + database + "." + collection + "?")) {
            return;
        }
        LinkedHashMap<DocumentField, Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>>> parts = new LinkedHashMap<>();
        controller.deleteDocumentsByIds(connection, database, collection, documents, parts)
                .whenComplete((outcome, error) -> viewContainer.asyncExecOnUiThread(() -> {
                    if (error != null) {
                        viewContainer.showError("Delete Documents", (Throwable) error);
                    }
                    refreshDocuments();
                }));
    }

    /**
     * Shows the first two selected documents side by side in a window of their own, every field
     * marked by how it differs; both are read again from the collection first.
     */
    public void compareDocuments() {
        List<DocumentField> documents = new ArrayList<>(DocsViewControllerMongo.documentsOf(selection()));
        if (documents.size() < 2) {
            return;
        }
        Shell window = new Shell(getShell(), SWT.SHELL_TRIM);
        window.setText("Compare Documents");
        window.setLayout(new FillLayout());
        DocumentMatchPanel panel = new DocumentMatchPanel(window);
        CollectionConfig side = new CollectionConfig(connection.getId(), database, collection, "{}", "");
        panel.setProfile(new ComparisonConfig(side, side, true, null, FieldFilterMode.ALL_FIELDS, null, null));
        panel.setSourceConnection(connection);
        panel.setTargetConnection(connection);
        panel.applyThrough(() -> controller);
        // The combos name the two documents compared below.
        KeyRelation relation = new KeyRelation(Map.of());
        relation.getForwardIndex().add(documents.get(0).evaluateSelf(new DocumentSerializer()));
        relation.getReverseIndex().add(documents.get(1).evaluateSelf(new DocumentSerializer()));
        panel.loadItems(relation);
        window.setSize(900, 600);
        // centred on the main window; left to the window manager it lands partly off the screen
        Rectangle mainBounds = getShell().getBounds();
        window.setLocation(mainBounds.x + (mainBounds.width - 900) / 2, mainBounds.y + (mainBounds.height - 600) / 2);
        window.open();
        controller.compareDocuments(List.of(documents.get(0)), List.of(documents.get(1)), null, false, connection,
                database, collection, connection, database, collection, panel, false, false);
    }

    /** Asks for a value in shell notation; the typed value's own type is kept. */
    private DocumentField2 askValue(String title, String initial) {
        InputDialog dialog = new InputDialog(getShell(), title, "The value (shell notation, for example 42, \"text\", "
                + "ISODate(\"2020-01-01T00:00:00Z\")):", initial, text -> {
                    try {
                        new JsonParser2().parse(text, true);
                        return null;
                    } catch (JsonParseException e) {
                        return e.getMessage();
                    }
                });
        if (dialog.open() != Window.OK) {
            return null;
        }
        try {
            return new JsonParser2().parse(dialog.getValue(), true);
        } catch (JsonParseException e) {
            viewContainer.showError(title, e);
            return null;
        }
    }

    @Override
    public void editValue() {
        DocumentField2 field = selectedField();
        if (field == null || field instanceof DocumentField || isOperationBlocked("edit")) {
            return;
        }
        // The Edit Value dialog: the value typed in its type's own editor, and the documents it reaches.
        StageNode dialog = new StageNode(getShell(), viewContainer.formatter);
        CaptureSettings capture = viewContainer.getCaptureSettings();
        dialog.setGaltaTor(capture != null ? capture : CaptureSettings.create());
        boolean scoped = !field.isInArray();
        // An embedded document or array is shown as the value it stands for, not as its child nodes.
        Object value = field instanceof FieldList ? DocumentConverter.toDocument((FieldList) field)
                : field instanceof ArrayField ? DocumentConverter.toList((ArrayField) field) : field.getValue();
        if (dialog.editValue(field, field.getName(), value, field.getType(), scoped, scoped) == Window.OK) {
            String filter = query.getFilter() == null ? "{}" : viewContainer.formatter.formatValue(query.getFilter(), true);
            controller.editValue(connection, database, collection, viewContainer, field, filter, dialog.getEditedValue(),
                    dialog.getSelectedScope(), dialog.getConvertSelected(), dialog.getFieldType(), capture);
        }
    }

    @Override
    public void addValue() {
        editValue();
    }

    @Override
    public void renameField() {
        DocumentField2 field = selectedField();
        if (field == null || field instanceof DocumentField || isOperationBlocked("rename")) {
            return;
        }
        InputDialog dialog = new InputDialog(getShell(), "Rename Field", "New name of '" + field.describe() + "':",
                field.getName(), text -> text.isBlank() || text.contains(".") || text.startsWith("$")
                        ? "A field name may not be empty, hold a dot or start with $." : null);
        if (dialog.open() == Window.OK) {
            controller.renameField(connection, database, collection, viewContainer, field, dialog.getValue());
        }
    }

    @Override
    public void removeField() {
        DocumentField2 field = selectedField();
        if (field == null || field instanceof DocumentField || isOperationBlocked("removal")) {
            return;
        }
        if (MessageDialog.openConfirm(getShell(), "Remove Field", "Remove '" + field.describe() + "'?")) {
            controller.removeField(connection, database, collection, viewContainer, field, null, 0, 0,
                    viewContainer.getCaptureSettings());
        }
    }

    /** Adds a field to the selected document or embedded document. */
    @Override
    public void addField() {
        DocumentField2 field = selectedField();
        if (!(field instanceof FieldList) || isOperationBlocked("edit")) {
            return;
        }
        InputDialog name = new InputDialog(getShell(), "Add Field", "Name of the new field:", "",
                text -> text.isBlank() || text.contains(".") || text.startsWith("$")
                        ? "A field name may not be empty, hold a dot or start with $." : null);
        if (name.open() != Window.OK) {
            return;
        }
        DocumentField2 value = askValue("Add Field", "\"\"");
        if (value != null) {
            controller.addField(connection, database, collection, viewContainer, (FieldList) field, null,
                    value.getType(), name.getValue(), value.getValue(), DocumentScope.CURRENT_DOCUMENT);
        }
    }

    @Override
    public void addElement() {
        DocumentField2 field = selectedField();
        if (!(field instanceof ArrayField) || isOperationBlocked("edit")) {
            return;
        }
        DocumentField2 value = askValue("Add Element", "\"\"");
        if (value != null) {
            controller.addArrayElement(connection, database, collection, viewContainer, (ArrayField) field,
                    value.getType(), value.getValue(), viewContainer.getCaptureSettings());
        }
    }

    /** Keeps a column for the field named in front of the table view. */
    @Override
    public void addColumn() {
        DocsTableView table = viewContainer.getTableView().getTableView();
        if (table == null) {
            return;
        }
        InputDialog dialog = new InputDialog(getShell(), "Add Column", "Path of the field to show (a.b.c):", "", null);
        if (dialog.open() == Window.OK && !dialog.getValue().isBlank()) {
            table.addColumnKey(dialog.getValue().trim(), FieldType.STRING);
        }
    }

    /**
     * Asks what to export (the whole collection, or the documents selected in the view) and in
     * which format, then opens the Export tab on it.
     */
    @Override
    public void exportDocuments() {
        exportDocuments(null);
    }

    /** The same, with the query of the tab the view shows (null: none) offered as a scope. */
    public void exportDocuments(QueryExportSource query) {
        ExportFeatureFlags flags = ExportAvailabilities.createFindAvailability();
        flags.entireCollectionSource = new CollectionSource(connection.getId(), database, collection);
        flags.currentQuerySource = query;
        if (query == null) {
            flags.currentQueryEnabled = () -> false;
        }
        List<DocumentField2> selected = viewContainer.getSelectedFields();
        if (!selected.isEmpty()) {
            flags.selectedDocumentsEnabled = ExportAvailabilities.createCursorSelectionAvailability().selectedDocumentsEnabled;
            flags.selectedDocumentsSource = new t3.utils.export.source.ConnectionPanel(new ArrayList<>(selected),
                    connection.getId(), database, collection);
        }
        DatabaseExportWizard wizard = new DatabaseExportWizard(flags);
        if (new T3WizardDialog(getShell(), wizard).open() == Window.OK) {
            AppWindow.getInstance().openExportTab(wizard.getSourceList(), wizard.getExportFormat(), "T3WizardDialog");
        }
    }
}
