/*
 * Shows one TableDataSource as an SWT table with a breadcrumb toolbar above it. The constructor
 * and setDataSource both run rebuildLayout, which creates the widgets once and then rebuilds the
 * column models from the data source. It also restores the selection asynchronously and sizes the
 * columns. Selection methods set a TableSelection on the table, push it into the data source
 * through applyState and refresh the editor. Column visibility, expansion flags, sorting and
 * column order live in the host's DocsTableViewState; changing them saves that state and asks the
 * host to show a data source again. Copy methods render the selected rows of the non-hidden
 * columns as CSV, or as RTF, HTML and tab-separated text for the clipboard.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.capture.CaptureSettings;
import t3.eldanex.gui.compare.callback.CompareCallback;
import t3.utils.ClipboardUtil;
import t3.utils.EvaluationContext;
import t3.utils.Platform;
import t3.utils.accel.ShortcutTable;
import app.utils.docsview.ColumnSizeMode;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsViewHost;
import app.utils.docsview.DocumentEditor;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.FilterQuery;
import app.utils.docsview.ReadOnlyCheck;
import app.utils.docsview.SortActions;
import app.utils.docsview.SortMode;
import t3.utils.docsview.actions.FieldAction;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentSet;
import app.utils.document.DocumentValue;
import app.utils.document.FieldType;
import t3.utils.gui.BreadcrumbBar;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.properties.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.TableState;
import t3.utils.swt.WidgetUtils;
import t3.utils.table.NamedTableColumn;
import t3.utils.table.TableColumn2;
import t3.utils.table.TableColumn;
import t3.utils.table.TableContainer;
import t3.utils.table.TableListener;
import t3.utils.table.TableSelection;
import t3.utils.table.TableWidget;
import t3.utils.parsing.PathEscaper;
import app.utils.uuid.DocumentSerializer;

@SuppressWarnings({ "PMD.AvoidFieldNameMatchingMethodName", "PMD.BeanMembersShouldSerialize", "PMD.TooManyFields" })
public final class DocsTableView extends Composite implements ReadOnlyCheck, TableViewApi {

	private static final int MAX_WIDTH = 256;
	// Unscaled width given to a column when toggleColumn hides it; WidgetUtils.scale adjusts it
	// before use.
	private static final int DEFAULT_WIDTH = 10;

	private final boolean showHeader;
	private final boolean useCompactSizing;
	private final boolean sortable;
	// Host and SWT parent of this composite. It supplies the view state, sort mode and size mode,
	// and handles every showDataSource and saveViewState request.
	final DocsViewHost owner;
	// Combined with the argument of rebuildLayout: focus is taken only when both are true.
	private boolean autoFocus = true;
	final List<TableListener> listeners = new ArrayList<>();

	// Created on the first rebuildLayout and reused afterwards; null only before that, which
	// isUsable and the value getters check.
	TableWidget table;
	TableDataSource dataSource;
	final DocumentEditor editor;
	final EvaluationContext formatter;
	final ShortcutTable shortcutTable;
	private final boolean showDetails;
	// The LinkedHashSet keeps insertion order and drops duplicate specs. It is seeded once from
	// the node's visible keys and grown by addColumnKey; setDataSource does not reset it.
	private final Set<ColumnSpec> columnKeys = new LinkedHashSet<>();
	private final boolean showToolbar;
	// Queried on every createColumnModels call, so a change takes effect at the next rebuild.
	private final Supplier<Boolean> hideIdColumns;

	// Column models from the last createColumnModels call; applyColumnSizes iterates exactly
	// these.
	private List<TableColumn> columns;
	private BreadcrumbBar toolbar = null;
	boolean showRowNumbers;
	
	// Prefixed to the header text of columns whose embedded fields are expanded in the view state.
	public static final String BULLET_PREFIX = "\u2022 ";

	// The three fonts are created together when the table is first built and released by
	// disposeFonts.
	private Font italicFont = null;
	private Font boldFont = null;
	private Font headerFont = null;
	private SortMode sortMode;
	// Kept so a table created later still receives it; setFocusListener also attaches it at once
	// when the table already exists.
	protected FocusListener focusListener = null;

	public DocsTableView(DocsViewHost owner, TableDataSource dataSource, SortMode mode,
	                     DocumentEditor editor, EvaluationContext evaluator, boolean showDetails, boolean showHeader, boolean useCompactSizing,
	                     boolean showRowNumbers, boolean showToolbar, boolean sortable, Supplier<Boolean> hideIdColumns) {
		super(owner, SWT.NONE);
		this.owner = owner;
		this.dataSource = dataSource;
		this.sortMode = mode;
		this.editor = editor;
		this.formatter = evaluator;
		this.showDetails = showDetails;

		this.showHeader = showHeader;
		this.useCompactSizing = useCompactSizing;
		this.sortable = sortable;
		this.showToolbar = showToolbar;
		this.showRowNumbers = showRowNumbers;
		this.hideIdColumns = hideIdColumns;

		// Snapshot of the visible keys of the initial data source's node, taken before any widget
		// exists.
		this.columnKeys.addAll(dataSource.getNode().getVisibleKeys());

		// isShortcutKey tries this table before falling back to the host's shortcuts.
		this.shortcutTable = ShortcutFactory.create(this);

		setLayout(LayoutBuilder.defaults().build());
		// Passes false so constructing the view never steals focus; setDataSource passes true.
		rebuildLayout(false);
	}

	public void setEditable(boolean flag) {
		// Needs the table, which always exists once the constructor has returned.
		table.setEditable(flag);
	}

	@Override
	public boolean isReadOnly() {
		return editor.isReadOnly();
	}

	public void setAutoFocus(boolean flag) {
		this.autoFocus = flag;
	}

	// Always returns true; the whole layout is rebuilt for the new source, and focus is requested.
	public boolean setDataSource(TableDataSource dataSource) {
		this.dataSource = dataSource;
		rebuildLayout(true);
		return true;
	}

	/**
	 * Reuses the toolbar and table widget if they were already created,
	 * otherwise creates them.
	 */
	private void rebuildLayout(boolean autoFocus) {
		// Single-column grid with no margins or spacing, so the toolbar sits directly above the
		// table.
		setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());

		GridData toolbarData = null;
		// The toolbar is created once; on later rebuilds its existing GridData is fetched so the
		// exclude flag below can be updated.
		if (toolbar == null) {
			toolbar = new BreadcrumbBar(this, 0);
			toolbarData = GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build();
			toolbar.setLayoutData(toolbarData);
		}else {
			toolbarData = (GridData) toolbar.getLayoutData();
		}
		
		// Segments come from the data source's path; clicking a segment asks the host to show that
		// segment's data source.
		toolbar.setSegments(dataSource.getPathNodes(),
				(Consumer<TableDataSource>) ds -> owner.showDataSource(ds));
		// Excluding the layout data as well as hiding the widget keeps a hidden toolbar from
		// taking up space.
		toolbarData.exclude = !showToolbar;
		toolbar.setVisible(showToolbar);


		// Everything in this block runs only on the first rebuild, because the table stays
		// non-null afterwards.
		if (table == null) {
			TableContainer container = TableContainer.create(this, SWT.NONE, this.showHeader, false, true, sortable);
			GridDataBuilder dataBuilder = GridDataBuilder.create().align(SWT.FILL, SWT.FILL);
			// With a CompareCallback editor, a width hint of 0 stops the table's preferred width
			// from widening the layout; the grab below still lets it fill the space.
			if (owner.getEditor() instanceof CompareCallback) {
				dataBuilder = dataBuilder.hint(0, SWT.DEFAULT);
			}
			container.setLayoutData(dataBuilder.grab(true, true).build());
			table = TableWidget.create(container, AppSettings.getInstance().getTableOptions());

			// Attaches a listener that was registered through setFocusListener before the table
			// existed.
			if (focusListener != null) {
				table.addFocusListener(focusListener);
			}

			table.setCellSelection(true);
			// Striping is left off only when running on Windows with dark mode active.
			if (!Platform.isWindows() || !ThemeManager.DarkModeCheck.isActive()) {
				table.setRowStriping(true);
			}
			table.addListener(new TableKeyListener(this));
			table.addListener(new TableMouseListener(this));
			table.addListener(new TableSelectionListener(this));

			// Drag supports copy and move as text. The dragged items are the selected values, with
			// each DocumentField replaced by its findSelfField result.
			container.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { TextTransfer.getInstance() }, new TableDragSource(this, () -> {
				return (List) getSelectedItems().stream().map(f -> f instanceof DocumentField ? ((DocumentField) f).findSelfField() : f).collect(Collectors.toList());
			}));

			disposeFonts();
			FontData[] dataArray = table.getFont().getFontData();
			for (FontData data : dataArray) {
				data.setStyle(SWT.BOLD);
			}

			// Bold variant of the table's own font.
			boldFont = new Font(getDisplay(), dataArray);

			dataArray = table.getFont().getFontData();
			for (FontData data : dataArray) {
				data.setStyle(SWT.ITALIC);
			}

			italicFont = new Font(getDisplay(), dataArray);

			headerFont = new Font(getDisplay(), dataArray);
			addDisposeListener(new ColumnDisposer(this));
		}

		// Column models are rebuilt on every call, so sort order, titles, hidden state and
		// key-column filtering follow the current view state.
		columns = createColumnModels();
		table.setItems(Lists.newArrayList(dataSource.getNodes()), columns);
		// only the first matching column receives the expansion
		dataSource.findIdColumn().ifPresent(column -> {
			// Only the first table column whose name matches the id column is sorted by, using the
			// node's stored sort order; if none matches, no sort is applied.
			Iterator iterator = table.getItemsByName(((DocField) column).getName()).iterator();
			if (iterator.hasNext()) {
				TableColumn modelColumn = (TableColumn) iterator.next();
				table.sortBy(modelColumn, dataSource.getNode().getSortOrder());
			}
		});
			

		// the table may already be disposed when this runs
		Display.getCurrent().asyncExec(() -> {

			if (table.isDisposed()) {
				return;
			}

			// Runs later on the UI thread, after this layout pass. The selection is rebuilt from
			// the saved tree state against the current nodes, then refreshSelection pushes it back
			// to the data source and updates the toolbar.
			table.setSelection(dataSource.getTreeState().toSelection(table, dataSource.getNodes()));
			this.refreshSelection();
		});

		// Widths are applied again after the recursive layout, so the final sizes are computed
		// against the laid-out table.
		applyColumnSizes();
		layout(true, true);
		applyColumnSizes();
		// Focus requires both the caller's request and the autoFocus flag from setAutoFocus.
		if (autoFocus && this.autoFocus) {
			table.setFocus();
		}
	}

	/**
	 * Applies the column widths: either auto-sized (capped by the size mode's limit when compact)
	 * or taken from the view state when sizing is off.
	 */
	@SuppressWarnings("PMD.PrematureDeclaration")
	public void applyColumnSizes() {
		// Without compact sizing the mode is forced to OFF, which uses stored widths; otherwise
		// the host's current mode decides.
		ColumnSizeMode mode = useCompactSizing ? owner.getColumnSizeMode() : ColumnSizeMode.OFF;
		// Redraw is suspended while widths change; the finally block turns it back on even if a
		// step throws.
		setRedraw(false);
		try {
			if (mode.isOff()) {
				columns.forEach(column -> {
					DocField field;
					try {
						// Optional.get throws NoSuchElementException when the data source has no
						// column of that name. That is caught below and logged, and the remaining
						// columns are still sized.
						field = (DocField) dataSource.findColumn(column.getName()).get();
						
						DocsTableViewState viewState = owner.getViewState();
						if (viewState.isColumnHidden(field)) {
							column.setWidth(viewState.defaultColumnWidth);
						}
						// The final width always comes from the view state's stored width for the
						// field.
						column.setWidth(viewState.getColumnWidth(field));  

					}catch(NoSuchElementException nsee) {
						Logger.error(
								"No column found on data source for column" + column.getName());
					}


				});
			}else {
				columns.forEach(colRef -> {

					int columnIndex = table.indexOf(colRef);
					
					// packColumn works on an index, so the model's position in the table is looked
					// up first.
					table.packColumn(columnIndex);
					int sizeLimit = mode.getSizeLimit();

					// A packed width above the mode's limit is clamped and gets no padding. For
					// example, with a limit of 150, a packed 180 becomes 150, while a packed 120
					// becomes 125 on a non-Linux platform.
					if (mode.isCompact() && colRef.getWidth() > sizeLimit) {
						colRef.setWidth(sizeLimit);
						return;
					}

					// On Linux the packed width is kept unchanged.
					if (!Platform.isLinux()) {
						// add a little padding to the packed width
						colRef.setWidth(colRef.getWidth() + 5);
					} 
				});
			}
		}finally {
			setRedraw(true);
		}
	}

	public void collapseRows() {
		table.collapseAll();
	}

	public void expandRows() {
		table.expandAll();
	}

	public void refreshSelection() {
		// The editor is refreshed first and the table's current selection is stored in the data
		// source. Then the toolbar segments are rebuilt from the columns for the focused field, or
		// for null when no column has focus.
		editor.refresh();
		dataSource.applyState(TableUtils.of(table, table.getContext()));
		
		toolbar.setSegments(dataSource.buildColumns(this.getSelectedField().orElse(null)),
				(Consumer<TableDataSource>) ds -> owner.showDataSource(ds));
	}

	public void selectFirstRow() {
		// getFirst with a null default lets an empty data source return without selecting
		// anything.
		TableRow row = (TableRow) Iterables.getFirst(dataSource.getNodes(), null);
		if(row == null) {
			return;
		}
		// Selects by value; selectItem resolves the value back to its row.
		selectItem(row.getField());
	}


	public void selectLastRow() {

		TableRow row = (TableRow) Iterables.getLast(dataSource.getNodes(), null);
		if(row == null) {
			return;
		}
		selectItem(row.getField());
	}

	public void selectFirstColumn() {
		// The row comes from the host. An empty table gives a null column, and selectRow then
		// selects the row without a focus column.
		selectRow(
				owner.getCurrentRow(),
				(TableColumn) Iterables.getFirst(table.getItems(), null));

	}

	public void selectLastColumn() {
		selectRow(
				owner.getCurrentRow(),
				(TableColumn) Iterables.getLast(table.getItems(), null));

	}

	public void selectCurrentColumn() {
		DocField field = this.getSelectedField().orElse(null);
		// The table column is looked up by the field it is bound to, as the table's column order
		// may differ from the data source's; with no field, toggleColumn ignores the call.
		TableColumn col = (TableColumn) table.getItems().stream()
				.filter(item -> ((TableColumn2) item).getAdapter(DocField.class) == field)
				.findFirst().orElse(null);
		// toggleColumn returns at once when the field or the matching column is null.
		toggleColumn(col, field);
	}

	/** 
	 * Collapses the given column if it is expanded, otherwise expands it,
	 * then stores and redisplays the data source.
	 */
	public void toggleColumn(TableColumn modelColumn, DocField column) {
		if (column == null || modelColumn == null) {
			return;
		}

		final DocsTableViewState prefHelper = owner.getViewState();

		if (modelColumn != null) {

			// A hidden column is shown again with its stored width. A visible one is hidden and
			// narrowed to the scaled DEFAULT_WIDTH; its title becomes empty on the next rebuild.
			if (prefHelper.isColumnHidden(column)) {
				prefHelper.showColumn(column);
				modelColumn.setWidth(owner.getViewState().getColumnWidth(column));
			}else {
				prefHelper.hideColumn(column);
				modelColumn.setWidth(WidgetUtils.scale(DEFAULT_WIDTH));
			}

			
		}


		// update crumbs + element VMs 
		owner.saveViewState(dataSource);
		// The state is saved for this data source before the host redisplays the same source, so
		// the rebuilt columns can reflect the change.
		owner.showDataSource(dataSource);
	}

	private void toggleColumnFlag(DocField node) {
		final DocsTableViewState prefHelper = owner.getViewState();
		// Reads the expansion flag for this column and stores its inverse; createColumnModels adds
		// BULLET_PREFIX to the titles of expanded columns.
		boolean wasExpanded = prefHelper.getExpandEmbeddedFields2(dataSource, node);
		prefHelper.setExpandEmbeddedFields(dataSource, node, !wasExpanded);

		// update crumbs + element VMs 
		owner.saveViewState(dataSource);
		owner.showDataSource(dataSource);
	}

	@SuppressWarnings("unchecked")
	public List getSelectedItems() {
		// Holds at most one element, the first selected value, and is empty when nothing is
		// selected.
		List elements = new ArrayList<>();
		DocumentValue value = getFirstSelectedValue();
		if (value != null) {
			elements.add(value);
		}
		return elements;
	}

	@Override
	public boolean setFocus() {
		return table.setFocus();
	}

	/** 
	 * Toggles the flag of the selected column; does nothing if no column is selected.
	 * @see #toggleColumnFlag(DocField)
	 */
	public void toggleSelectedColumn() {
		DocField node = getSelectedField().orElse(null);
		if (node == null) {
			return;
		}
		
		toggleColumnFlag(node);
	}

	public void insertItem(boolean above) {

		final DocumentValue vm = getFirstSelectedValue();
		DocField column = getSelectedField().orElse(null);
		// Both a selected value and a focused column are required.
		if (vm == null) {
			return;
		}
		if (column == null) {
			return;
		}


		// Only OBJECT and ARRAY values act. With above set, the view drills into the value as a
		// node; otherwise the data source is given the column's field type. Every other type does
		// nothing.
		switch ( vm.getType() ) {
		case OBJECT:
		case ARRAY:
			if (above) {
				owner.showDataSource(dataSource.selectColumn((DocumentNode) vm));
			}else {
				owner.showDataSource(dataSource.applyFieldType(column, vm.getType()));
			}
			return;
		default:
			return;
		}}

		public void openDefaultDocument() {
			// At the root there is no parent, and nothing changes.
			dataSource.getParent().ifPresent(ds -> owner.showDataSource((TableDataSource) ds));
		}

		public void openRootDocument() {
			owner.showDataSource(dataSource.getRoot());
		}

		/**
		 * Builds the table column models from the data source's columns in the configured sort order.
		 */
		@SuppressWarnings("unchecked")
		private List<TableColumn> createColumnModels() {
			List<TableColumn> modelColumns = new ArrayList<>();

			// Path strings of all columns, including ones hidden later, feed the custom
			// comparator.
			List allColumns = (List) dataSource.getColumns().stream().map(f -> ((DocField) f).getPath().getPathString(null)).collect(Collectors.toList());

			SortMode sortOpt = owner.getSortMode();

			Comparator sortConfig;
			// Non-custom modes use a fixed comparator for the mode. Custom order is built from the
			// stored column indexes, the path list and the sort mode given at construction.
			if (sortOpt != SortMode.Custom) {
				sortConfig = SortComparators.forMode(sortOpt);
			}else {
				sortConfig = SortComparators.forOrder(owner.getViewState().getColumnIndexes(), allColumns, sortMode);
			}

			// The columns are copied first, so sorting never reorders the data source's own list.
			List<DocField> sortedTypes = new ArrayList<>(dataSource.getColumns());
			sortedTypes.sort(Comparator.comparing((DocField f) -> f.getPath().getPathString(null), sortConfig));

			for (DocField column : sortedTypes) {
				
				// Key columns are skipped only while more than one column exists. For example,
				// columns [id, name] show only name, while a lone [id] is still shown.
				if(hideIdColumns.get() && column.isKey() && dataSource.getColumns().size() > 1) {
					continue;
				}
				
				TableColumn nodeSpec = new NamedTableColumn(column.getName());

				final DocsTableViewState prefHelper = owner.getViewState();
				
				// Binds the field to the column model; the label provider and cell editing read
				// from the same field.
				nodeSpec.setData(column);
				nodeSpec.setLabelProvider(new ValueLabelProvider(column, formatter));
				nodeSpec.setEditorSupplier(new ValueCellEditing(this, column));

				if (!prefHelper.isColumnHidden(column)) {
					// The name is path-escaped, and expanded columns get the bullet. For example,
					// an expanded "address" is titled "• address".
					String escapedValue = PathEscaper.ESCAPER.escape(column.getName());
					if (prefHelper.getExpandEmbeddedFields2(dataSource, column)) {
						escapedValue = BULLET_PREFIX  + escapedValue;
					}
					nodeSpec.setText(escapedValue);
				}else {
					nodeSpec.setText(""); // collapsed columns show no title
				}
				
				if (showDetails) {
					nodeSpec.addMenuAction(new FieldAction(this, formatter, column));
				}

				final int defaultWidth = prefHelper.defaultColumnWidth;

				nodeSpec.setTable(table);
				// The width listener receives the view state's default width, captured before the
				// stored width is applied below.
				nodeSpec.addWidthListener(new ColumnWidthListener(this, nodeSpec, prefHelper, column, defaultWidth));

				// The stored width applies now; applyColumnSizes may replace it after layout.
				nodeSpec.setWidth(owner.getViewState().getColumnWidth(column));
				nodeSpec.addToggleListener(new ColumnToggleListener(this, prefHelper, column));
				nodeSpec.addClickHandler(new SortToggleHandler(this, prefHelper, column, nodeSpec));


				modelColumns.add(nodeSpec);
			}

			return modelColumns;
		}

		public void setHeaderVisible(boolean visible) {
			table.setHeaderVisible(visible);
		}

		final boolean isShortcutKey(int keyCode, int stateMask) {
			
			// Returns true if either this view's table or the host's shortcuts handle the key.
			if (!this.shortcutTable.tryTrigger(keyCode, stateMask) ){
				return owner.shortcuts.handleKeyDown(keyCode, stateMask);
			}
			return true;
		}

		public FilterQuery buildQuery(DocField onColumn, List onValues) {
			return dataSource.createRowSet(onColumn, onValues);
		}

		public FilterQuery getQuery() {
			// Uses the focused field, or null, together with every selected row.
			return dataSource.createRowSet(this.getSelectedField().orElse(null), getSelectedRows());
		}

		/** Dispose all known fonts */
		protected void disposeFonts() {
			// Fonts are disposed only if they were created, so a call before the first table build
			// does nothing.
			if (boldFont != null) {
				boldFont.dispose();
			}

			if (italicFont != null) {
				italicFont.dispose();
			}

			if (headerFont != null) {
				headerFont.dispose();
			}
		}

		public void addListener(TableListener listener) {
			listeners.add(listener);
		}

		public DocumentValue getFirstRowValue() {
			// Returns null before the table exists, after it is disposed, or when the context
			// lists no rows.
			if (table == null || table.isDisposed()) {
				return null;
			}

			// Uses the same context row list that getSelectedRows returns.
			List<TableRow> rows = table.getContext().toList();
			if (rows.isEmpty()) {
				return null;
			}
			return rows.get(0).getField();
		}

		public DocumentValue getFirstSelectedValue() {
			if (table == null || table.isDisposed()) {
				return null;
			}

			// remember can be multiple selections!
			List<TableRow> rows = table.getContext().toList();
			if (rows.isEmpty()) {
				return null;
			}

			// Takes the value of the focused column in the first selected row. It is null when no
			// column has focus or that column has no field for the row.
			DocumentValue field = getSelectedField()
					.map(column -> (DocumentValue) column.getField(rows.get(0)).orElse(null)).orElse(null);
			return field;
		}


		public List<DocumentValue> getUniqueSelectedVms() {

			List<DocumentValue> uniqueItems = new ArrayList<>();
			Set<DocumentValue> uniqueDocs = new LinkedHashSet<>();

			DocumentValue doc;
			// Unlike the single-value getters, this assumes the table exists and is not disposed.
			List<TableRow> rows = table.getContext().toList();
			if (rows.isEmpty()) {
				return uniqueItems;
			}

			// each selected row's document is collected once
			for (int i = 0; i < rows.size(); i++) {
				// The record of each row's value is collected once, in first-seen order. For
				// example, rows r1, r2 and r3, where r1 and r3 share record A and r2 has record B,
				// give [A, B].
				if (! uniqueDocs.contains(doc = rows.get(i).getField().getRecord())) {
					uniqueDocs.add(doc);
					uniqueItems.add(doc);
					continue;
				}
			}
			return uniqueItems;
		}

		public List<DocumentValue> getSelectedDocuments() {
			List<DocumentValue> items = new ArrayList<>();

			List<TableRow> rows = table.getContext().toList();
			if (rows.isEmpty()) {
				return items;
			}

			for (int i = 0; i < rows.size(); i++) {
				// One entry per selected row; duplicates are kept, unlike in getUniqueSelectedVms.
				items.add(rows.get(i).getField());
			}

			return items;
		}

		public int getSelectedCount() {
			return table.getContext().toList().size();
		}

		public void selectAllRows() {
			// Selects every node and refreshes the editor; unlike selectItem, the data source
			// state is not updated here.
			table.setSelection(
					TableSelection.from(dataSource.getNodes()));
			editor.refresh();
		}

		public void selectItem(DocumentValue valueModel) {
			TableRow row = dataSource.findDataColumn((DocumentNode) valueModel);
			// Values without a row in this data source are ignored.
			if (row == null) {
				return;
			}



			TableSelection selection = TableSelection.of(row);
			table.setSelection(selection);
			// The data source keeps its existing cursor while taking the new selection.
			dataSource.applyState(TableUtils.of(table, selection).withCursor(dataSource.getTreeState().getCursor()));
			editor.refresh();

			// The table scrolls to the selection explicitly only on Linux.
			if (Platform.isLinux()) {
				table.showSelection();
			}
		}

		public void resetColumnWidths() {
			table.resetColumnWidths();
		}

		public void selectRowFor(DocumentValue item) {
			// A null row makes selectRow return; a null column selects the row without focus.
			selectRow(dataSource.findDataColumn((DocumentNode) item), findColumnOf(item));
		}

		public void selectRow(TableRow row, TableColumn columnIdx) {
			if (row == null) {
				return;
			}

			TableSelection selection = TableSelection.of(row);
			if (columnIdx != null) {
				// The given column becomes the focus cell of the selection.
				selection = selection.withFocus(columnIdx);
			}
			table.setSelection(selection);
			dataSource.applyState(TableUtils.of(table, selection).withCursor(dataSource.getTreeState().getCursor()));
			editor.refresh();

			if (Platform.isLinux()) {
				// Only on Linux is the focus column revealed; it may be null here.
				table.revealItem(columnIdx);
			}
		}

		/**
		 * Finds the table column holding the given value or, failing that, the nearest parent of it.
		 */
		public TableColumn findColumnOf(DocumentValue value) {
			if (value == null) {
				return null;
			}

			DocField column = null;
			DocumentValue valueIt = value;

			// Walks up through the parents until some column holds the value. For example, an
			// element nested inside an array in column "tags" may not match any column directly,
			// but its parent array matches "tags".
			while(valueIt != null && column == null) {
				column = findFieldFor(valueIt);
				valueIt = valueIt.getParent();
			}

			if (column == null) {
				return null;
			}

			// The table column is looked up by the field it is bound to, so the table's own column
			// order and any hidden columns do not matter.
			final DocField column2 = column;
			return (TableColumn) table.getItems().stream()
					.filter(item -> Objects.equals(((TableColumn2) item).getAdapter(DocField.class), column2))
					.findFirst().orElse(null);
		}

		private DocField findFieldFor(DocumentValue value) {
			// Finds the value's row, then returns the first column whose field for that row equals
			// the value, or null.
			TableRow row = dataSource.findDataColumn((DocumentNode) value);

			return (DocField) dataSource.getColumns().stream().filter(column -> ((DocField) column).getField(row).filter(value::equals).isPresent()).findFirst().orElse(null);
		}

		public boolean hasField(DocumentValue value) {
			return findFieldFor(value) != null;
		}


		public void setFocusListener(FocusListener listener) {
			focusListener = listener;
			if (table != null) {
				table.addFocusListener(listener);
			}
		}

		/**
		 * @return whether this view is neither disposed nor uninitialised
		 */
		public boolean isUsable() {
			// False after disposal and before the first rebuild has created the table.
			return ! WidgetUtils.isDisposed(this) && table != null;
		}

		public Optional<DocField> getSelectedField() {
			// Empty when no column has focus; the focus column is mapped to the field it is bound
			// to.
			return table.getContext().getFocusItem().map(col -> (DocField) col.getAdapter(DocField.class));
		}

		public void setValue(DocumentValue value, FieldType type, Object val) {
			// Delegates with no capture settings.
			setValue(value, type, val, null);
		}

		public void setValue(DocumentValue valueModel, FieldType type, Object value, CaptureSettings capSetting) {
			editor.setValue(valueModel, type, value, capSetting);
		}

		public void setValueAt(DocumentValue row, List columnPath, int index, String previousValue, FieldType type, Object newValue,
		                       CaptureSettings capSetting) {
			// The edit scope is always CURRENT_DOCUMENT.
			editor.setValueAt(row, columnPath, index, previousValue, type, newValue, DocumentScope.CURRENT_DOCUMENT, capSetting);
		}

		@Override
		public List<TableRow> getSelectedRows() {
			return table.getContext().toList();
		}

		@Override
		public TableState getState() {
			return table.getState();
		}

		@Override
		public void setState(TableState state) {
			table.setState(state);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void selectRows(List valueVms) {
			TableSelection selection = table.getContext().withItems(valueVms);
			table.setSelection(selection);
			// Only the data source state is updated; the editor is not refreshed here.
			dataSource.applyState(TableUtils.of(table, selection));
		}

		public void addColumnKey(String key, FieldType type) {
			// A duplicate spec does not grow the set; a copy of it is handed to withColumnSet.
			this.columnKeys.add(new ColumnSpec(key, type));
			TableDataSource newDataSource = dataSource.withColumnSet(new HashSet<>(columnKeys));
			// The first column with that name becomes the cursor; an index of -1 leaves the cursor
			// as it was.
			int offset = Iterables.indexOf(newDataSource.getColumns(), column -> Objects.equals(((DocField) column).getName(), key));
			if (offset >= 0) {
				newDataSource.applyState(newDataSource.getTreeState().withCursor( offset));
			}
			// This view's own dataSource changes only if the host passes the new source back
			// through setDataSource.
			owner.showDataSource(newDataSource);
		}

		@Override
		public TableDataSource getDataSource() {
			return this.dataSource;
		}

		public void scrollToValue(DocumentValue value) {
			if (table != null) {
				// Scrolls so the value's row is at the top of the table.
				table.setTopIndex(table.indexOfValue(dataSource.findDataColumn((DocumentNode) value)));
			}
		}

		public void replaceItem(DocumentField field) {

			// Replacement only works when the root source is a document set; otherwise
			// nothing changes.
			if (! (dataSource.getRoot().getSource() instanceof DocumentSet) ) {
				return;
			}

			// The record list of the document set is modified in place.
			List list = ((DocumentSet) dataSource.getRoot().getSource()).getRecords();

			DocumentSerializer cloner = new DocumentSerializer();

			// every item matching the given field is replaced by it
			Object str = field.evaluateSelf(cloner);
			for (int i = 0; i < list.size(); i++) {
				DocumentField item = (DocumentField) list.get(i);

				if (Objects.equals(item.evaluateSelf(cloner), str)) {
					list.set(i, field);
				}
			}

			// A fresh source built from the current node is shown, so the table reflects the
			// replaced records.
			owner.showDataSource(dataSource.withCurrentNode());	
		}

		public ArrayField getCurrentQuery() {
			return dataSource.findValueObject(this.getSelectedField().orElse(null), getSelectedRows());
		}

		public void sortAscending() {

			// The sorted source is handed to the host, its state is saved, and then it is shown,
			// in that order.
			TableDataSource sortedDataSource = SortActions.ascending(dataSource);
			owner.updateDataSource(sortedDataSource);
			owner.saveViewState(sortedDataSource);
			owner.showDataSource(sortedDataSource);
		}

		public void sortDescending() {

			TableDataSource sortedDataSource = SortActions.descending(dataSource);
			owner.updateDataSource(sortedDataSource);
			owner.saveViewState(sortedDataSource);
			owner.showDataSource(sortedDataSource);
		}

		public void clearState() {
			// The copy is taken before the whole view state is cleared; the cleared state is then
			// saved against the copy and shown.
			TableDataSource clone = dataSource.withCurrentNode();
			owner.getViewState().clear();

			// update crumbs + element VMs 
			owner.saveViewState(clone);
			owner.showDataSource(clone);
		}

		public void setMultiSelect(boolean multiSelect) {
			table.setMultiSelect(multiSelect);
		}

		public void resetColumnWidthsHost() {
			owner.resetColumnWidths();
		}



		/**
		 * Copies the selected rows to the clipboard as CSV, surrounding every item and heading with double quotes.
		 * If no rows are selected, <em>invoking this method will do nothing.</em>
		 */
		@SuppressWarnings("PMD.AvoidDuplicateLiterals")
		public void copyAsCsv(boolean includeHeader) {

			// The line delimiter comes from the platform, e.g. CRLF on Windows.
			final String lineDelimiter = System.getProperty("line.separator");
			final String comma = "" + ',';

			List rows = getSelectedRows();
			if (rows == null || rows.isEmpty()) {
				return;
			}

			TableDataSource dataSource = getDataSource();

			final DocsTableViewState pref = owner.getViewState();

			StringBuilder buffer = new StringBuilder();
			// Hidden columns are left out of both the header and every row.
			List<DocField> validTypes = dataSource.getColumns().stream()
					.filter(type -> !pref.isColumnHidden((DocField) type)).collect(Collectors.toList());

			if (includeHeader) {

				List<String> headers          = (List<String>)
						validTypes.stream().map(DocField::getName).collect(Collectors.toList()); 

						for (String header : headers) {
							// The buffer is empty before the first header, so no comma precedes
							// it.
							if (buffer.length() > 0) {
								buffer.append(comma);
							}
							buffer.append('\"').append(escapeCsv(header)).append('\"');
						}

						buffer.append(lineDelimiter);
			}

			for (TableRow val : (List<TableRow>) rows) {

				StringBuilder row = new StringBuilder();

				for (DocField column : validTypes) {

					String printVal;

					// Uses the formatter's display value when the row has a field in this column,
					// and the column's display text otherwise.
					DocumentField2 item = column.getField(val).orElse(null);
					if (item == null) {
						printVal = column.getDisplayText(val);
					}else {
						printVal = formatter.getDisplayValue(item);
					}

					if (row.length() > 0) {
						row.append(comma);
					}

					// double quotes inside a value are doubled
					row.append('\"').append(escapeCsv(printVal)).append('\"');
				}

				buffer.append(row.toString()).append(lineDelimiter);			
			}

			ClipboardUtil.copyText(buffer.toString());
		}


		/**
		 * Copies the selected rows to the clipboard as RTF, HTML and tab separated plain text.
		 * If no rows are selected, invoking this method will do nothing.
		 */
		public void copyAsRtf(boolean includeHeader) {

			final String lineDelimiter = System.lineSeparator();
			List rows = getSelectedRows();
			if(rows == null || rows.isEmpty()) {
				return;
			}

			TableDataSource dataSource = getDataSource();

			DocsTableViewState prefHelper = owner.getViewState();

			StringBuilder htmlBody = new StringBuilder();
			StringBuilder rtfBody = new StringBuilder();
			StringBuilder textBody = new StringBuilder();

			List<DocField> columns =  dataSource.getColumns().stream()
					.filter(field -> ! prefHelper.isColumnHidden((DocField) field)).collect(Collectors.toList());

			// Opens the RTF document and an inner group; both are closed after the last row.
			rtfBody.append("{\\rtf\\ansi").append(lineDelimiter).append('{').append(lineDelimiter);

			htmlBody.append("<table>");

			if (includeHeader) {

				List<String> headers = (List<String>) columns.stream().map(DocField::getName).collect(Collectors.toList());

				rtfBody.append("\\trowd");

				// Each \cellx sets a cell's right edge at i times 1280. For example, three columns
				// give edges at 1280, 2560 and 3840, and every row repeats the same edges.
				for (int i = 1; i <= headers.size(); i++) {
					rtfBody.append("\\cellx").append(i * 1280);
				}

				// ql = left aligned
				rtfBody.append("\\pard\\plain\\intbl").append(lineDelimiter);
				htmlBody.append("<tr>");
				for (String headerVal : headers) {

					// \ql left-aligns the cell, and \cell ends it.
					rtfBody.append("\\ql " + escapeRtf(headerVal) + "\\cell");
					htmlBody.append("<td>").append(escapeHtml(headerVal)).append("</td>");
				}

				// The plain-text flavour joins the headers with tabs.
				textBody.append(String.join("\t", headers));

				rtfBody.append("\\row" + lineDelimiter);
				htmlBody.append("</tr>").append(lineDelimiter);
				textBody.append(lineDelimiter);
			}

			for (TableRow val : (List<TableRow>) rows) {

				rtfBody.append("\\trowd");

				for (int i = 1; i <= columns.size(); i++) {
					rtfBody.append("\\cellx").append(i * 1280);
				}

				rtfBody.append("\\pard\\plain\\intbl").append(lineDelimiter);
				htmlBody.append("<tr>");

				List cellBody = new ArrayList<>();

				for (DocField column : columns) {

					// Same value choice as the CSV copy, though orElse computes the display text
					// even when a field is present.
					String printVal = column.getField(val).map(formatter::getDisplayValue).orElse(column.getDisplayText(val));
					rtfBody.append("\\ql " + escapeRtf(printVal) + "\\cell");
					htmlBody.append("<td>").append(escapeHtml(printVal)).append("</td>");


					cellBody.add(printVal);
				}

				textBody.append(String.join("\t", cellBody));

				rtfBody.append("\\row" + lineDelimiter);
				htmlBody.append("</tr>").append(lineDelimiter);
				textBody.append(lineDelimiter);
			}

			rtfBody.append('}').append(lineDelimiter).append('}');
			htmlBody.append("</table>");
			// The data order matches the transfer order below: RTF, HTML, then text.
			Object[] codex = new Object[] { rtfBody.toString(), htmlBody.toString(), textBody.toString() };
			ClipboardUtil.copy(codex, new Transfer[] { 
					RTFTransfer.getInstance() , 
					HTMLTransfer.getInstance() , 
					TextTransfer.getInstance()  });		
		}

		private static String escapeCsv(String value) {
			// String.valueOf turns a null value into the text "null" before quotes are doubled.
			return String.valueOf(value).replace("\"", "\"\"");
		}

		private static String escapeHtml(String value) {
			// & is replaced first so the entities added afterwards are not escaped again. For
			// example, "<a&b>" becomes "&lt;a&amp;b&gt;".
			return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		private static String escapeRtf(String value) {
			// The backslash is escaped first so the backslashes added for braces are not doubled.
			return String.valueOf(value).replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}");
		}

		/**
		 * Stores the current column order of the table as the custom column order of the view state.
		 */
		final 	void restoreColumnOrder(boolean includeAutoColumn) {

			// The table's columns are always reordered; with includeAutoColumn set, nothing is
			// stored afterwards.
			table.reorderColumns();

			if (includeAutoColumn) {
				return;
			}

			// Maps each column's path string to its current position. For example, columns name
			// then id give {name: 0, id: 1}, which the custom comparator in createColumnModels
			// reads back through getColumnIndexes.
			Map indices = new HashMap<>();
			ImmutableList<TableColumn2> columns = table.getItems();

			for (int i = 0; i < columns.size(); i++) {
				DocField column = (DocField) columns.get(i).getAdapter(DocField.class);
				indices.put(column.getPath().getPathString(null), i);
			}

			for (int i = 0; i < columns.size(); i++) {
				DocField column = (DocField) columns.get(i).getAdapter(DocField.class);
				TableColumn2 modelCol = columns.get(i);
				// Rebinds each table column to the data source's column of the same name; when
				// none exists, the binding is left unchanged.
				dataSource.findColumn(column.getName()).ifPresent(modelCol::setData);
			}

			owner.getViewState().setColumnIndexes(indices);

			// The view type is switched to Custom, and the state is saved for the current data
			// source.
			owner.getViewState().setViewType(SortMode.Custom);
			owner.saveViewState(dataSource);
		}

		public CaptureSettings getEditContext() {
			return editor.getCaptureSettings();
		}

		public DocumentEditor getEditor() {
			return editor;
		}

	}
