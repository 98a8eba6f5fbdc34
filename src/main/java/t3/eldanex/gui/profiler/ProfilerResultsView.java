package t3.eldanex.gui.profiler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import com.mongodb.AggregationOptions;

import app.utils.connman.Connection2;
import app.utils.docsview.ChangeKind;
import app.utils.docsview.TaskHandle;
import app.utils.docsview.TaskMonitor;
import app.utils.docsview.UiCallbacks;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.uuid.DocumentConverter;
import t3.eldanex.gui.queryprofiler.QueryProfilerUtils;
import t3.eldanex.gui.queryprofiler.SlowOperationColumn;
import t3.utils.CurrentOpsQuery;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.model.AggregateQuery;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * The slow operations of a database, grouped by namespace and command (or by query hash), read
 * from its system.profile collection a page at a time. Subclasses add the filter bar and say
 * what opening a row does; the view itself only reads and shows.
 */
abstract class ProfilerResultsView extends Composite implements UiCallbacks {

	private static final String ALL_COLLECTIONS = "All collections";

	/** The composite the view was built in; its shell owns the dialogs of the view. */
	final Composite host;
	final Connection2 connection;
	final ResultsErrorHandler errorHandler;
	final ProfilingService service = new ProfilingService();

	int pageSize = QueryProfilerUtils.DEFAULT_PAGE_SIZE;
	/** The database profiled; set by the owner before the first read. */
	String database;
	/** The collections of the database, for "All collections". */
	List<String> collections = new ArrayList<>();
	/** The chosen collection, or "All collections". */
	String collection = ALL_COLLECTIONS;

	private Table table;
	private Button groupByHash;
	private Label status;
	private final List<DocumentField> rows = new ArrayList<>();
	private TaskHandle currentHandle;

	ProfilerResultsView(Composite parent, Connection2 connection, ResultsErrorHandler errorHandler) {
		super(parent, SWT.NONE);
		this.host = parent;
		this.connection = connection;
		this.errorHandler = errorHandler;
		setLayout(LayoutBuilder.create().margins(0, 0).build());
	}

	/**
	 * Builds the bar, the table and the status line. Called by the owner once the view is
	 * constructed, since the filter bar of a subclass reaches the subclass's own fields.
	 */
	void createControls() {
		Composite bar = new Composite(this, SWT.NONE);
		bar.setLayout(LayoutBuilder.create().columns(3).margins(0, 0).build());
		bar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		groupByHash = new Button(bar, SWT.CHECK);
		groupByHash.setText("Group by query hash");
		groupByHash.addListener(SWT.Selection, e -> loadPage(0, pageSize));
		createFilterBar(bar);
		Button run = new Button(bar, SWT.PUSH);
		run.setText("Run");
		run.addSelectionListener(new RunQueryListener(this));

		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.addListener(SWT.DefaultSelection, e -> {
			int index = table.getSelectionIndex();
			if (index >= 0 && index < rows.size())
				handleField(rows.get(index));
		});
		status = new Label(this, SWT.NONE);
		status.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		createColumns();
	}

	/** Opens the row (a group of slow operations); false when it cannot be opened now. */
	public abstract boolean handleField(DocumentField field);

	/** Called as a read starts, so the owner can lock its controls until it ends. */
	public abstract void refresh();

	/** Adds the controls that narrow the results (time span, collection) to the bar. */
	public abstract void createFilterBar(Composite parent);

	/** A read ended and its results are shown. */
	public void onFinished() {
		status.setText(rows.size() + (groupByHash.getSelection() ? " query shapes" : " groups of slow operations")
				+ " (double-click a row to see its explain plan)");
		status.getParent().layout(true);
	}

	/** A read failed; the owner shows why. */
	public void onError(String error, Throwable throwable) {
		Logger.error(throwable, error);
		errorHandler.showResultsError(error, throwable);
	}

	/** The query of a read failed on the server. */
	public void onQueryError(CurrentOpsQuery query, Throwable throwable) {
		onError("Failed to read the slow operations", throwable);
	}

	/** True while a read of this view runs. */
	public boolean isRunning() {
		return TaskMonitor.isRunning(currentHandle);
	}

	/**
	 * Reads the slow operations again from the page at pageIndex on, pageSize groups a page.
	 */
	public void loadPage(int pageIndex, int pageSize) {
		if (database == null)
			return;
		this.pageSize = pageSize;
		refresh();
		createColumns();
		service.startPagedQuery(connection, createQuery(), pageSize, pageIndex, this);
	}

	/**
	 * The aggregation over system.profile: the namespace and time span chosen, only slow
	 * operations, newest first, then grouped by the template of the chosen grouping.
	 */
	AggregateQuery createQuery() {
		List<Document> stages = new ArrayList<>();
		Document namespace = QueryProfilerUtils.buildNamespaceMatch(collections, database, collection);
		if (namespace != null)
			stages.add(namespace);
		Document timestamp = QueryProfilerUtils.buildTimestampFilter(database);
		if (timestamp != null)
			stages.add(timestamp);
		stages.add(new Document("$match", QueryProfilerUtils.getSlowQueryFilter()));
		stages.add(QueryProfilerUtils.getSortByTimestamp());
		String template = groupByHash.getSelection() ? QueryProfilerUtils.getGroupByQueryHash()
				: QueryProfilerUtils.getGroupByQuery();
		stages.addAll(QueryProfilerUtils.getPipeline(connection.getServerVersion(), template));
		AggregateQuery query = AggregateQuery.create(database, "system.profile", stages,
				AggregationOptions.builder().allowDiskUse(true).build());
		query.setConnection(connection);
		return query;
	}

	private void createColumns() {
		Map<?, ?> columns = SlowOperationColumn.getGroupByTableColumns(groupByHash.getSelection());
		for (TableColumn column : table.getColumns())
			column.dispose();
		for (Map.Entry<?, ?> entry : columns.entrySet()) {
			SlowOperationColumn kind = (SlowOperationColumn) entry.getKey();
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(kind.getDisplayName());
			column.setToolTipText(kind.getToolTipText());
			column.setWidth(WidgetUtils.scaleWidth(8 * (Integer) entry.getValue()));
			column.setData(kind);
		}
	}

	private void fillTable() {
		table.removeAll();
		for (DocumentField row : rows) {
			TableItem item = new TableItem(table, SWT.NONE);
			TableColumn[] columns = table.getColumns();
			for (int i = 0; i < columns.length; i++) {
				item.setText(i, format((SlowOperationColumn) columns[i].getData(), row));
			}
		}
	}

	/** The cell text: durations in ms, dates local, anything else as its text. */
	static String format(SlowOperationColumn column, FieldList row) {
		Object value = row.getFieldValue(column.getFieldName());
		if (value == null)
			return "";
		if (value instanceof Number && SlowOperationColumn.durationColumns().contains(column)) {
			Number n = (Number) value;
			return (n instanceof Double || n instanceof Float) ? String.format("%,.1f ms", n.doubleValue())
					: String.format("%,d ms", n.longValue());
		}
		if (value instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		return String.valueOf(value);
	}

	@Override
	public void asyncExecOnUiThread(Runnable operation) {
		WidgetUtils.asyncExec(this, operation);
	}

	@Override
	public boolean isCurrentRequest(TaskHandle request) {
		return request != null && request == currentHandle;
	}

	@Override
	public void onStarted(TaskHandle handle) {
		currentHandle = handle;
	}

	@Override
	public void showResult(CurrentOpsQuery result, boolean clearErrors) {
		rows.clear();
		rows.addAll(result.getOutput().getDocuments());
		fillTable();
		onFinished();
	}

	@Override
	public void onQueryAborted(CurrentOpsQuery result) {
		onFinished();
	}

	@Override
	public void onQueryFailed(CurrentOpsQuery result, Throwable error) {
		onQueryError(result, error);
	}

	@Override
	public void refreshView() {
		fillTable();
	}

	@Override
	public void showError(String title, Throwable error) {
		onError(title, error);
	}

	/** The rows are read-only groups; a change of one only needs showing again. */
	@Override
	public void notifyChange(ArrayField element, ChangeKind kind) {
		refreshView();
	}

	/** Rows of the profiler are never edited, so there is no field to mark; logged to trace a caller that tries. */
	@Override
	public void beginEdit(DocumentField2 field) {
		Logger.debug("profiler results are read-only, not editing {}", field);
	}

	@Override
	public void endEdit(DocumentField2 field, Throwable error) {
		if (error != null)
			onError("Failed to update " + field.getName(), error);
	}

	@Override
	public void replaceDocument(DocumentField oldDocument, DocumentField newDocument) {
		int index = rows.indexOf(oldDocument);
		if (index >= 0) {
			rows.set(index, newDocument);
			fillTable();
		}
	}

	@Override
	public void reloadDocuments() {
		loadPage(0, pageSize);
	}

	@Override
	public void showDocument(String title, DocumentField document) {
		WidgetUtils.showDocumentDialog(host.getShell(), DocumentConverter.toDocument(document));
	}

	@Override
	public void showMessage(String title, String message) {
		MessageDialogs.showInfo(host.getShell(), title, message);
	}

	@Override
	public void reportError(String title, String message, Exception error) {
		onError(title + ": " + message, error);
	}

	@Override
	public void reportValueError(DocumentField2 field, Object oldValue, Exception error) {
		onError("Invalid value of " + field.getName(), error);
	}
}
