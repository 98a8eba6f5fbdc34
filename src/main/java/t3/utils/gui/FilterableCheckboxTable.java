package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.messages.Command;
import t3.eldanex.gui.messages.MessageSink;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

/**
 * A checkbox table with an optional toolbar and filter row; subclasses must set table and viewer
 * in createTable.
 */
public abstract class FilterableCheckboxTable extends Composite {

	protected List items = new ArrayList();
	private ToolBar toolBar;
	private boolean hasFilter;

	/**
	 * Whether a toolbar should be displayed
	 */
	private boolean hasToolBar;

	/**
	 * The filter box, only created when a filter is displayed
	 */
	private FilterBox filterBox;

	/**
	 * A label displaying the number of items showing / filtered
	 */
	Label countLabel;

	protected CheckboxTableViewer viewer;

	protected Table table;

	/**
	 * Hint to be displayed in the filter box
	 */
	private final String filterHint;

	private MessageSink menuHolder;

	/**
	 * @param parent
	 *            The parent widget
	 * @param allowMultiSelect
	 *            Passed on to {@link #createTable(Composite, boolean)}
	 * @param filterHint
	 *            Hint text shown in the filter box
	 * @param hasFilter
	 *            Do we need to display a filter
	 * @param hasToolBar
	 *            Do we need to display a toolbar
	 */
	public FilterableCheckboxTable(Composite parent, boolean allowMultiSelect, String filterHint, boolean hasFilter,
			boolean hasToolBar) {
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.create().setMargins(0, 0).build());
		this.filterHint = filterHint;
		this.hasFilter = hasFilter;
		this.hasToolBar = hasToolBar;

		// The header is built before createTable, so filterBox already exists when the filtering
		// content provider is set up below.
		buildHeader(this);
		menuHolder = new Command(this, SWT.NONE);
		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(
				GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
		createTable(tableComposite, allowMultiSelect);

		// add support for filtering
		if (!WidgetUtils.isNullOrDisposed(filterBox)) {
			// Wraps the provider already set by createTable, so the subclass must set a content
			// provider before this point.
			viewer.setContentProvider(
					new FeatureFlags(this, filterBox, (IStructuredContentProvider) viewer.getContentProvider()));
			filterBox.addFilterListener(this::refreshViewer);
		}

		// handle escape behavior
		getShell().addTraverseListener(event -> {
			if (event.character != SWT.ESC) {
				return;
			}
			if (!WidgetUtils.isNullOrDisposed(filterBox) && filterBox.getFilterText().isPresent()) {
				filterBox.clear();
				table.setFocus();
				event.doit = false;
			}
		});

		ShortcutTable shortcutTable = new ShortcutTable();
		shortcutTable.bindingFor(ActionIds.FIND_REPLACE_OPEN_FIND).bind(() -> {
			// The find shortcut moves focus to the filter box, and the box's alternate binding
			// sends focus back to the table.
			if (!WidgetUtils.isNullOrDisposed(filterBox)) {
				filterBox.setFocus();
			}
		});
		KeyListeners.attach(table, shortcutTable);
	}

	protected void refreshViewer() {
		viewer.refresh();
	}

	public FilterableCheckboxTable(Composite parent, boolean allowMultiSelect, boolean hasFilter,
			boolean hasToolBar) {
		this(parent, allowMultiSelect, "Click here to filter connections", hasFilter, hasToolBar);
	}

	public FilterableCheckboxTable(Composite parent) {
		this(parent, false);
	}

	public FilterableCheckboxTable(Composite parent, boolean allowMultiSelect) {
		this(parent, allowMultiSelect, true, false);
	}

	public final FilterBox getFilterBox() {
		return filterBox;
	}

	private void buildHeader(Composite parent) {
		// Column count matches the header widgets: one for the toolbar and two for filter box plus
		// count label; with neither the grid has zero columns.
		int columns = 0;
		if (hasToolBar) {
			// add one for singular toolbar
			columns++;
		}
		if (hasFilter) {
			// add for filter row (edit box + count label)
			columns += 2;
		}

		Composite headerComposite = new Composite(parent, SWT.NONE);
		headerComposite.setLayout(LayoutBuilder.create().setMarginEdges(5, 5, 8, 4).setColumns(columns).build());
		headerComposite.setLayoutData(
				GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		if (hasToolBar) {
			// Toolbar
			toolBar = (ToolBar) WidgetFactory2.TOOL_BAR.create(headerComposite);
		}

		if (hasFilter) {
			// Filter
			filterBox = new FilterBox(headerComposite, filterHint);
			filterBox.setToolTipText("Filter connections by name or by server.");
			ShortcutTable shortcutTable = new ShortcutTable();
			shortcutTable.bindingFor(ActionIds.FIND_REPLACE_OPEN_FIND).bindAlternate(() -> table.setFocus());
			KeyListeners.attach(filterBox, shortcutTable);
			filterBox.setLayoutData(
					GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

			// Count label
			countLabel = new Label(headerComposite, SWT.NONE);
			countLabel.setText("Showing 0 of 0");
		}
	}

	/**
	 * Creates the table and its viewer in the given composite.
	 * 
	 * @param tableComposite
	 *            the composite onto which the table should be created.
	 * @param allowMultiselect
	 *            the flag passed to the constructor
	 */
	protected abstract void createTable(Composite tableComposite, boolean allowMultiselect);

	/**
	 * Binds the select all shortcut to the table.
	 */
	protected void registerSelectAllShortcut() {
		ShortcutTable shortcuts = new ShortcutTable();
		shortcuts.bindingFor(ActionIds.GENERAL_SELECT_ALL).bind(table::selectAll);
		KeyListeners.attach(getTable(), shortcuts);
	}

	/**
	 * Clears the filter box
	 */
	public void clearFilter() {
		FilterBox cf = getFilterBox();
		// The filterBox field is checked and cf is cleared; both hold the same object.
		if (!WidgetUtils.isNullOrDisposed(filterBox))
			cf.clear();
	}

	/**
	 * Returns the table behind this component.
	 * 
	 * @return the table behind this component
	 */
	public final Table getTable() {
		return table;
	}

	public final CheckboxTableViewer getViewer() {
		return viewer;
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	public final MessageSink getMenuHolder() {
		return menuHolder;
	}
}
