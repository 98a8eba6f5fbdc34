package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.tableview.DocsTableView;
import app.utils.docsview.tableview.TableDataSource;
import app.utils.docsview.tableview.TableRow;
import app.utils.docsview.tableview.TableViewConfig;
import app.utils.document.DocumentSet;
import t3.utils.EvaluationContext;
import t3.utils.accel.ShortcutTable;
import t3.utils.table.TableListener;

/**
 * The table view of a documents view: holds the documents shown, the view state of the columns
 * (kept across reloads and shared by every view stepped into) and the key order, and shows one
 * {@link TableDataSource} at a time in its {@link DocsTableView}. A reload keeps the chain of
 * views the user stepped into.
 */
public class DocsViewHost extends Composite implements ViewStateHolder {

    /** The keys of the view that holds this table, tried after the table's own. */
    public final ShortcutTable shortcuts;
    private final DocumentEditor editor;
    private final EvaluationContext formatter;
    private DocsTableViewState viewState = new DocsTableViewState();
    private SortMode viewType;
    private SortMode defaultViewType = SortMode.getGlobal();
    private ColumnSizeMode columnSizeMode = ColumnSizeMode.OFF;
    private DocumentSet documents;
    private TableDataSource dataSource;
    private DocsTableView view;
    private final java.util.List<TableListener> listeners = new java.util.ArrayList<>();

    public DocsViewHost(Composite parent, DocumentEditor editor, EvaluationContext formatter, ShortcutTable shortcuts) {
        super(parent, SWT.NONE);
        this.editor = editor;
        this.formatter = formatter;
        this.shortcuts = shortcuts;
        setLayout(new FillLayout());
    }

    /** Shows the documents; the views stepped into before are rebuilt over the new documents. */
    @Override
    public void setDocument(DocumentSet documentSet) {
        this.documents = documentSet;
        TableDataSource root = TableDataSource.fromDocument(documentSet).withNode(newConfig());
        showDataSource(dataSource == null ? root : TableDataSource.fromDocumentWithParent(documentSet, dataSource));
    }

    public DocumentSet getDocument() {
        return documents;
    }

    private TableViewConfig newConfig() {
        return new TableViewConfig.Builder().viewState(viewState)
                .flag(TableViewConfig.Flag.READ_ONLY, editor.isReadOnly()).build();
    }

    public void showDataSource(TableDataSource source) {
        this.dataSource = source;
        if (view == null || view.isDisposed()) {
            view = new DocsTableView(this, source, getSortMode(), editor, formatter, true, true, true, false, true,
                    false, () -> false);
            listeners.forEach(view::addListener);
            layout(true, true);
        } else {
            view.setDataSource(source);
        }
    }

    /** Shows a view derived by the table itself (a new sort). */
    public void apply(TableDataSource source) {
        showDataSource(source);
    }

    /** Takes the view as the current one without showing it yet. */
    public void updateDataSource(TableDataSource source) {
        this.dataSource = source;
    }

    /** Called after the column state changed; zero widths left by a squeezed column are repaired. */
    public void saveViewState(TableDataSource source) {
        this.dataSource = source;
        viewState.fixZeroWidths();
    }

    public TableDataSource getDataSource() {
        return dataSource;
    }

    public DocsTableView getTableView() {
        return view;
    }

    /** Listens to the table view, the one shown now and any built later. */
    public void addListener(TableListener listener) {
        listeners.add(listener);
        if (view != null) {
            view.addListener(listener);
        }
    }

    public DocsTableViewState getViewState() {
        return viewState;
    }

    public void setViewState(DocsTableViewState state) {
        this.viewState = state == null ? new DocsTableViewState() : state;
        if (documents != null) {
            dataSource = null;
            setDocument(documents);
        }
    }

    public SortMode getSortMode() {
        return viewType != null ? viewType : defaultViewType;
    }

    public ColumnSizeMode getColumnSizeMode() {
        return columnSizeMode;
    }

    public void setColumnSizeMode(ColumnSizeMode mode) {
        this.columnSizeMode = mode;
    }

    /** The first selected row, or null. */
    public TableRow getCurrentRow() {
        return view == null ? null : view.getSelectedRows().stream().findFirst().orElse(null);
    }

    public DocumentEditor getEditor() {
        return editor;
    }

    /** Every column gets the default width back. */
    public void resetColumnWidths() {
        viewState.resetColumnWidths();
        if (dataSource != null) {
            showDataSource(dataSource.withCurrentNode());
        }
    }

    @Override
    public SortMode getViewType() {
        return viewType;
    }

    /** Orders the columns anew by the key order given. */
    @Override
    public void setViewType(SortMode type) {
        this.viewType = type;
        viewState.setViewType(type);
        if (dataSource != null && view != null) {
            showDataSource(dataSource.withCurrentNode());
        }
    }

    /** True when this view has a key order of its own rather than the global one. */
    @Override
    public boolean hasOption() {
        return viewType != null;
    }

    @Override
    public void setDefaultViewType(SortMode mode) {
        this.defaultViewType = mode;
    }
}
