package sync.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.DocumentPairRetriever;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocsViewMode;
import app.utils.docsview.UiExecutor;
import app.utils.document.ArrayField;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.metadata.CompareOptions;
import app.utils.uuid.DocumentSerializer;
import t3.compare.result.entry.DiffEntry;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;

/**
 * Two document trees side by side, source on the left and target on the right, with a strip
 * between them that links each field to the one it was compared with. The view shows a page of
 * comparison rows: the documents of each row are fetched and compared off the UI thread, then
 * shown with every field coloured by its kind of difference. Selected fields can be copied to
 * the other side.
 *
 * Subclasses add the toolbar above the trees, the button rows, the page display and how a
 * comparison profile is applied.
 */
public abstract class SyncViewContainer extends Composite implements UiExecutor {

    static final int DEFAULT_PAGE_SIZE = 10;

    final DocsViewMode mode;
    /** Whether the page controls are shown and the view can move between pages. */
    protected final boolean paged;
    /** Whether fields may be copied from one side to the other. */
    final boolean editable;

    /** Offset of the first row of the current page in the rows. */
    protected int currentPage = 0;
    protected int pageSize = DEFAULT_PAGE_SIZE;

    protected ComparisonConfig profile;
    protected Connection2 sourceConnection;
    protected Connection2 targetConnection;
    /** Performs the copies between the sides; without one the view is read-only. */
    protected FieldCopier controller;
    protected List<DiffEntry> pairs = new ArrayList<>();
    protected final DocumentList sourceDocs = new DocumentList();
    protected final DocumentList targetDocs = new DocumentList();

    protected DocumentPane sourcePane;
    protected DocumentPane targetPane;
    protected Canvas linkCanvas;
    protected CLabel sourceLabel;
    protected CLabel targetLabel;
    protected Button syncSelectedToTargetButton;
    protected Button syncSelectedToSourceButton;
    /** When selected, only fields that differ are shown. */
    protected Button differencesOnlyButton;

    private final DiffStyledLabelProvider labelProvider;
    private MatchRuleList fieldFilters = new MatchRuleList();
    private volatile DocumentPairRetriever retriever;
    private DocumentPane activePane;

    protected SyncViewContainer(Composite parent, DocsViewMode mode, boolean paged, boolean editable) {
        super(parent, SWT.NONE);
        this.mode = mode;
        this.paged = paged;
        this.editable = editable;
        DiffKind.initColours();
        this.labelProvider = new DiffStyledLabelProvider(new DocumentSerializer(), new MatchRuleList(),
                FieldFilterMode.ALL_FIELDS, new MatchRuleList(), new MatchRuleList());

        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        setLayout(layout);

        createToolbars(this);
        createButtonRows(this);

        this.sourcePane = new DocumentPane(this, labelProvider);
        this.sourcePane.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        this.linkCanvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
        GridData canvasData = GridDataBuilder.createFilled().setGrabExcessSpace(false, true).build();
        canvasData.widthHint = 24;
        this.linkCanvas.setLayoutData(canvasData);
        this.linkCanvas.addPaintListener(e -> paintLinks(e.gc));
        this.targetPane = new DocumentPane(this, labelProvider);
        this.targetPane.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        ViewerFilter filter = new DifferenceFilter();
        for (DocumentPane pane : new DocumentPane[] { sourcePane, targetPane }) {
            TreeViewer viewer = pane.getTreePanel().getViewer();
            viewer.setFilters(filter);
            viewer.getTree().addKeyListener(new KeyPressAdapter(this));
            viewer.getTree().getVerticalBar().addListener(SWT.Selection, e -> linkCanvas.redraw());
            viewer.addTreeListener(new TreeExpansionSyncListener(this));
            new ConnectionSideFilter(this, pane);
        }
        Tree sourceTree = sourcePane.getTreePanel().getTree();
        Tree targetTree = targetPane.getTreePanel().getTree();
        sourceTree.addSelectionListener(new TreePairSelectionAdapter(this, sourceTree, targetTree));
        targetTree.addSelectionListener(new TreePairSelectionAdapter(this, targetTree, sourceTree));
        if (differencesOnlyButton != null) {
            differencesOnlyButton.addSelectionListener(new ActionSelectionAdapter(this));
        }
        addDisposeListener(e -> onInit());
    }

    /** Adds the controls above the trees; they fill whole rows of the three-column grid. */
    protected abstract void createToolbars(Composite parent);

    /** Adds the row above the trees: side labels and copy buttons, three cells. */
    protected abstract void createButtonRows(Composite parent);

    /** Shows the loaded page, which starts at the given row. */
    protected abstract void showPage(int page);

    public abstract void setProfile(ComparisonConfig profile);

    public ComparisonConfig getProfile() {
        return profile;
    }

    public void setSourceConnection(Connection2 sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    public void setTargetConnection(Connection2 targetConnection) {
        this.targetConnection = targetConnection;
    }

    /**
     * Copies through the documents controller's apply, one call per document, and reads the view
     * again when done: the copier of every comparison view.
     */
    public void applyThrough(Supplier<DocsViewControllerMongo> documents) {
        this.controller = (fields, toSide, from, fromConfig, to, toConfig) -> documents.get().applyToDocumentList(fields, null,
                toSide, from, fromConfig.getDatabaseName(), fromConfig.getCollectionName(), to, toConfig.getDatabaseName(),
                toConfig.getCollectionName(), this, true);
        updateButtons();
    }

    /** The rows to page through; the current page is not reloaded. */
    public void setPairs(List<DiffEntry> pairs) {
        this.pairs = new ArrayList<>(pairs);
    }

    /** Field rules whose fields are hidden from both trees. */
    public void setFieldFilters(List filters) {
        this.fieldFilters = filters == null ? new MatchRuleList() : new MatchRuleList(filters);
        refreshTrees();
    }

    public void setSelectedItem(MatchRuleList matchFields) {
        labelProvider.setSourceFilter(matchFields);
        refreshTrees();
    }

    public void setViewMode(FieldFilterMode mode) {
        labelProvider.setMatchMode(mode);
        refreshTrees();
    }

    public void setFocusedItem(MatchRuleList comparisonFields) {
        labelProvider.setSpecificFilter(comparisonFields);
        refreshTrees();
    }

    public void setHighlightedItem(MatchRuleList ignoredFields) {
        labelProvider.setIgnoreFilter(ignoredFields);
        refreshTrees();
    }

    /** Shows each side's connection, database and collection above its tree. */
    public void updateConnectionLabels(CollectionConfig source, CollectionConfig target) {
        if (sourceLabel != null) {
            sourceLabel.setText(describe(sourceConnection, source));
        }
        if (targetLabel != null) {
            targetLabel.setText(describe(targetConnection, target));
        }
    }

    private static String describe(Connection2 connection, CollectionConfig config) {
        String name = config.getConnectionName() != null ? config.getConnectionName()
                : connection != null ? connection.getConfig().getName() : "";
        return name + "  " + config.getDatabaseName() + "." + config.getCollectionName();
    }

    /** Gives both side labels the width of their tree, so long names are cut alike. */
    public void updateLabelWidths() {
        if (sourceLabel == null || targetLabel == null) {
            return;
        }
        int width = Math.min(sourcePane.getSize().x, targetPane.getSize().x);
        if (width <= 0) {
            return;
        }
        for (CLabel label : new CLabel[] { sourceLabel, targetLabel }) {
            Object data = label.getLayoutData();
            if (data instanceof GridData) {
                ((GridData) data).widthHint = width / 2;
            }
        }
        layout(true, true);
    }

    /** Runs document tasks' results on the UI thread, unless the view is gone by then. */
    @Override
    public void asyncExecOnUiThread(Runnable operation) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                operation.run();
            }
        });
    }

    /** Loads the page with the given number (counted in page sizes). */
    public void goToPage(int page) {
        onInit();
        loadPage(page * pageSize, pageSize);
    }

    /** Stops a page load still in progress, before another one starts. */
    public void onInit() {
        DocumentPairRetriever running = retriever;
        if (running != null) {
            running.interrupt();
        }
    }

    /**
     * Fetches and compares the rows from the given offset on a background thread, then shows them.
     * A load that was interrupted or outlived the view shows nothing.
     */
    protected void loadPage(int from, int count) {
        this.currentPage = Math.max(0, Math.min(from, Math.max(0, pairs.size() - 1)));
        if (pairs.isEmpty() || profile == null || sourceConnection == null || targetConnection == null) {
            sourceDocs.clear();
            targetDocs.clear();
            showPage(currentPage);
            updateButtons();
            return;
        }
        DocumentPairRetriever load = new DocumentPairRetriever(new ArrayList<>(pairs), sourceConnection, targetConnection,
                profile.getIgnoredFields(), profile);
        this.retriever = load;
        int start = currentPage;
        Thread worker = new Thread(() -> {
            List<DiffTreePair> results;
            try {
                results = load.retrieveRange(start, count);
            } catch (RuntimeException e) {
                Logger.error(e, "Comparing documents failed");
                return;
            }
            if (isDisposed()) {
                return;
            }
            getDisplay().asyncExec(() -> {
                if (isDisposed() || retriever != load) {
                    return;
                }
                retriever = null;
                sourceDocs.clear();
                targetDocs.clear();
                for (DiffTreePair pair : results) {
                    if (pair != null) {
                        sourceDocs.add(pair.getSourceTree());
                        targetDocs.add(pair.getTargetTree());
                    }
                }
                showPage(start);
                updateButtons();
            });
        }, "SyncViewContainer::loadPage");
        worker.setDaemon(true);
        worker.start();
    }

    /** Puts the loaded documents in the panes, the first one of each side opened. */
    protected void showLoadedDocuments() {
        sourcePane.showDocuments(sourceDocs);
        targetPane.showDocuments(targetDocs);
        if (!sourceDocs.isEmpty()) {
            sourcePane.getTreePanel().getViewer().setExpandedState(sourceDocs.getItem(0), true);
        }
        if (!targetDocs.isEmpty()) {
            targetPane.getTreePanel().getViewer().setExpandedState(targetDocs.getItem(0), true);
        }
    }

    /** Copy buttons follow whether there are documents to copy from. */
    private void updateButtons() {
        if (syncSelectedToTargetButton != null && !syncSelectedToTargetButton.isDisposed()) {
            syncSelectedToTargetButton.setEnabled(editable && controller != null && !sourceDocs.isEmpty());
        }
        if (syncSelectedToSourceButton != null && !syncSelectedToSourceButton.isDisposed()) {
            syncSelectedToSourceButton.setEnabled(editable && controller != null && !targetDocs.isEmpty());
        }
    }

    /** Reads the differences-only switch again and refilters both trees. */
    public void applyDifferenceFilter() {
        refreshTrees();
    }

    private void refreshTrees() {
        if (sourcePane == null || isDisposed()) {
            return;
        }
        sourcePane.getTreePanel().getViewer().refresh();
        targetPane.getTreePanel().getViewer().refresh();
        linkCanvas.redraw();
    }

    /**
     * Copies the fields selected on the other side to the given side: a whole document replaces
     * the matching one, a field is set (or removed when it is missing on the copied side). The
     * page is read again once the copy is done.
     */
    public void copySelectedItems(CompareOptions toSide) {
        if (!editable || controller == null || profile == null) {
            return;
        }
        boolean toTarget = toSide == CompareOptions.TARGET;
        DocumentPane from = toTarget ? sourcePane : targetPane;
        IStructuredSelection selection = (IStructuredSelection) from.getTreePanel().getViewer().getSelection();
        Map<DocumentField, List<DocumentField2>> byDocument = new LinkedHashMap<>();
        for (Object element : selection.toList()) {
            if (element instanceof DocumentField2) {
                DocumentField2 field = (DocumentField2) element;
                DocumentField record = field.getRecord();
                if (record != null) {
                    byDocument.computeIfAbsent(record, r -> new ArrayList<>()).add(field);
                }
            }
        }
        CollectionConfig fromConfig = toTarget ? profile.getSourceConfig() : profile.getTargetConfig();
        CollectionConfig toConfig = toTarget ? profile.getTargetConfig() : profile.getSourceConfig();
        Connection2 fromConnection = toTarget ? sourceConnection : targetConnection;
        Connection2 toConnection = toTarget ? targetConnection : sourceConnection;
        for (List<DocumentField2> fields : byDocument.values()) {
            controller.copy(fields, toSide, fromConnection, fromConfig, toConnection, toConfig);
        }
    }

    /** Copies the array holding the selected field (or the selected array) to the given side. */
    public void copyArrayTo(CompareOptions toSide) {
        if (!editable || controller == null || profile == null) {
            return;
        }
        boolean toTarget = toSide == CompareOptions.TARGET;
        DocumentPane from = toTarget ? sourcePane : targetPane;
        Object element = ((IStructuredSelection) from.getTreePanel().getViewer().getSelection()).getFirstElement();
        DocumentField2 array = element instanceof DocumentField2 ? (DocumentField2) element : null;
        while (array != null && !(array instanceof ArrayField)) {
            array = array.getParent();
        }
        if (array == null) {
            return;
        }
        controller.copy(List.of(array), toSide, toTarget ? sourceConnection : targetConnection,
                toTarget ? profile.getSourceConfig() : profile.getTargetConfig(), toTarget ? targetConnection : sourceConnection,
                toTarget ? profile.getTargetConfig() : profile.getSourceConfig());
    }

    /** Reads the page shown again. */
    public void refresh() {
        loadPage(currentPage, pageSize);
    }

    /** The pane whose context menu was opened last; edits act on its side. */
    void setActivePane(DocumentPane pane) {
        this.activePane = pane;
    }

    private DocumentField2 selectedField() {
        if (activePane == null) {
            return null;
        }
        Object element = ((IStructuredSelection) activePane.getTreePanel().getViewer().getSelection()).getFirstElement();
        return element instanceof DocumentField2 ? (DocumentField2) element : null;
    }

    /** The collection of the active pane's side. */
    private MongoCollection<Document> activeCollection() {
        boolean source = activePane == sourcePane;
        CollectionConfig config = source ? profile.getSourceConfig() : profile.getTargetConfig();
        Connection2 connection = source ? sourceConnection : targetConnection;
        return connection.getDatabase(config.getDatabaseName()).getCollection(config.getCollectionName());
    }

    private static Document idFilter(DocumentField2 field) {
        DocumentField record = field.getRecord();
        return new Document(record.getKeyName(), record.evaluateSelf(new DocumentSerializer()));
    }

    /** Deletes the document holding the selection from its side, after asking. */
    public void deleteDocument() {
        DocumentField2 field = selectedField();
        if (!editable || profile == null || field == null || field.getRecord() == null || field.getRecord().findSelfField() == null) {
            return;
        }
        Document filter = idFilter(field);
        if (!MessageDialogs.confirmDestructive(getShell(), "Delete document", "Delete the document " + filter.toJson() + "?")) {
            return;
        }
        runEdit("Delete document", () -> activeCollection().deleteOne(filter));
    }

    /** Renames the selected field of its document, to a name the user gives. */
    public void renameSelected() {
        DocumentField2 field = selectedField();
        if (!editable || profile == null || field == null || field instanceof DocumentField || field.getRecord() == null
                || field.isInArray()) {
            return;
        }
        InputDialog dialog = new InputDialog(getShell(), "Rename field", "New name of " + field.describe() + ":", field.getName(),
                text -> text == null || text.isBlank() || text.contains(".") || text.startsWith("$") ? "Not a field name" : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        String path = field.describe();
        int dot = path.lastIndexOf('.');
        String newPath = (dot < 0 ? "" : path.substring(0, dot + 1)) + dialog.getValue();
        Document filter = idFilter(field);
        runEdit("Rename field", () -> activeCollection().updateOne(filter, new Document("$rename", new Document(path, newPath))));
    }

    /** Offers the value types; the selected value is converted to the one picked. */
    public void editSelectedType() {
        DocumentField2 field = selectedField();
        if (!editable || profile == null || field == null || field.isContainer() || field.getRecord() == null) {
            return;
        }
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        for (FieldType type : FieldType.getSelectableTypes()) {
            MenuItem item = new MenuItem(menu, SWT.RADIO);
            item.setText(type.getDescription());
            item.setSelection(type == field.getType());
            item.addListener(SWT.Selection, e -> {
                Object value = new DocumentSerializer().convert(field.getType(), field.getValue(), type);
                Document filter = idFilter(field);
                runEdit("Change type", () -> activeCollection().updateOne(filter, new Document("$set", new Document(field.describe(), value))));
            });
        }
        menu.setVisible(true);
    }

    /** Runs a change of one side's collection, then shows the page again; a failure is shown. */
    private void runEdit(String title, Runnable edit) {
        try {
            edit.run();
        } catch (RuntimeException e) {
            Logger.error(e, title + " failed");
            MessageDialogs.showError(getShell(), title, e);
            return;
        }
        refresh();
    }

    /** Ctrl+Right copies the selection to the target, Ctrl+Left to the source. */
    void handleKeyEvent(KeyEvent e, DocumentPane pane) {
        if ((e.stateMask & SWT.MOD1) == 0) {
            return;
        }
        if (e.keyCode == SWT.ARROW_RIGHT) {
            copySelectedItems(CompareOptions.TARGET);
        } else if (e.keyCode == SWT.ARROW_LEFT) {
            copySelectedItems(CompareOptions.SOURCE);
        }
    }

    /**
     * Scrolls and selects the second tree to match the first: the fields each one was compared
     * with are selected, and the top item follows.
     */
    public void syncTreeScroll(Tree refTree, Tree scrolledTree) {
        TreeViewer ref = viewerOf(refTree);
        TreeViewer scrolled = viewerOf(scrolledTree);
        if (ref == null || scrolled == null) {
            return;
        }
        List<Object> counterparts = new ArrayList<>();
        for (Object element : ((IStructuredSelection) ref.getSelection()).toList()) {
            if (element instanceof DocumentField2 && ((DocumentField2) element).getPrev() != null) {
                counterparts.add(((DocumentField2) element).getPrev());
            }
        }
        if (!counterparts.isEmpty()) {
            scrolled.setSelection(new StructuredSelection(counterparts), true);
        }
        TreeItem top = refTree.getTopItem();
        if (top != null && top.getData() instanceof DocumentField2) {
            Item other = counterpartItem(scrolled, (DocumentField2) top.getData());
            if (other instanceof TreeItem) {
                scrolledTree.setTopItem((TreeItem) other);
            }
        }
        linkCanvas.redraw();
    }

    private static Item counterpartItem(TreeViewer viewer, DocumentField2 field) {
        DocumentField2 counterpart = field.getPrev();
        if (counterpart == null) {
            return null;
        }
        org.eclipse.swt.widgets.Widget widget = viewer.testFindItem(counterpart);
        return widget instanceof Item ? (Item) widget : null;
    }

    private TreeViewer viewerOf(Tree tree) {
        if (tree == sourcePane.getTreePanel().getTree()) {
            return sourcePane.getTreePanel().getViewer();
        }
        if (tree == targetPane.getTreePanel().getTree()) {
            return targetPane.getTreePanel().getViewer();
        }
        return null;
    }

    /** Draws a line from each visible differing source field to the target field it was compared with. */
    private void paintLinks(GC gc) {
        Tree sourceTree = sourcePane.getTreePanel().getTree();
        Tree targetTree = targetPane.getTreePanel().getTree();
        TreeViewer targetViewer = targetPane.getTreePanel().getViewer();
        Rectangle area = linkCanvas.getClientArea();
        int sourceOffset = sourceTree.toDisplay(0, 0).y - linkCanvas.toDisplay(0, 0).y;
        int targetOffset = targetTree.toDisplay(0, 0).y - linkCanvas.toDisplay(0, 0).y;
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        for (TreeItem item : visibleItems(sourceTree)) {
            if (!(item.getData() instanceof DocumentField2)) {
                continue;
            }
            DocumentField2 field = (DocumentField2) item.getData();
            if (field.getMatchMode() == DiffKind.IDENTICAL || field.getPrev() == null) {
                continue;
            }
            org.eclipse.swt.widgets.Widget other = targetViewer.testFindItem(field.getPrev());
            if (!(other instanceof TreeItem) || other.isDisposed()) {
                continue;
            }
            Rectangle from = item.getBounds();
            Rectangle to = ((TreeItem) other).getBounds();
            int y1 = sourceOffset + from.y + from.height / 2;
            int y2 = targetOffset + to.y + to.height / 2;
            gc.drawLine(0, y1, area.width, y2);
        }
    }

    private static List<TreeItem> visibleItems(Tree tree) {
        List<TreeItem> items = new ArrayList<>();
        int height = tree.getClientArea().height;
        collectVisible(tree.getItems(), height, items);
        return items;
    }

    private static void collectVisible(TreeItem[] level, int height, List<TreeItem> into) {
        for (TreeItem item : level) {
            Rectangle bounds = item.getBounds();
            if (bounds.y > height) {
                return;
            }
            if (bounds.y + bounds.height >= 0) {
                into.add(item);
            }
            if (item.getExpanded()) {
                collectVisible(item.getItems(), height, into);
            }
        }
    }

    /**
     * Copies the fields of one document to the matching document of the other side and reloads the
     * view when done (the documents view's apply does it).
     */
    public interface FieldCopier {
        void copy(List<DocumentField2> fields, CompareOptions toSide, Connection2 from, CollectionConfig fromConfig,
                Connection2 to, CollectionConfig toConfig);
    }

    /** Hides filtered fields, and identical fields while only differences are shown. */
    private final class DifferenceFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parent, Object element) {
            if (!(element instanceof DocumentField2) || element instanceof DocumentField) {
                return true;
            }
            DocumentField2 field = (DocumentField2) element;
            if (!fieldFilters.getItems().isEmpty() && fieldFilters.matchesPath(field.describe())) {
                return false;
            }
            boolean differencesOnly = differencesOnlyButton != null && !differencesOnlyButton.isDisposed()
                    && differencesOnlyButton.getSelection();
            return !differencesOnly || field.getMatchMode() != DiffKind.IDENTICAL;
        }
    }
}
