package app.analysis.ui;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisSource;
import t3.analysis.model.AnalysisResult;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionPanel;
import app.eldanex.gui.ContextOwner;
import app.eldanex.gui.NodeKind;
import app.eldanex.gui.SelectorMode;
import t3.eldanex.gui.events.NamespaceListener;
import t3.eldanex.gui.schema.SchemaTab;
import t3.eldanex.gui.report.view.ReportView;
import t3.eldanex.gui.reports.ui.ReportTab;
import app.utils.docsview.DocsView;
import t3.utils.FileFilters;
import t3.utils.HelpTopics;
import t3.utils.HelpUtils;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.Platform;
import t3.utils.TabContent;
import t3.utils.TextUtils;
import app.utils.connman.Connection2;
import t3.utils.export.selection.BaseSelection;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.DatabaseSelection;
import t3.utils.export.ui.source.SourceMode;
import t3.utils.export.ui.source.SourceSelectionDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.ui.OpenFileDialog;
import t3.utils.swt.ResultTab;
import t3.utils.ui.SaveFileDialog;
import t3.utils.ui.WidgetType;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;

/**
 * Analyzing collections and viewing the results
 */
public final class AnalysisTab extends BaseTab implements NamespaceListener, TabContent, ResultTab, SchemaTab, ReportTab, ReportView {

	final Composite pageStack;
	SetupPage mainPanel;
	private AnalysisSource settings;
	final ProgressPage progressPanel;
	DocumentWriter schemaPanel;

	final StackLayout pageLayout;

	/**
	 * Holds the schema viewer
	 */
	private Composite schemaHolder;
	CollectionPanel schemaViewer;
	Color defaultColor;
	/**
	 * Contains the toolbar buttons
	 */
	private Composite toolbarComposite;

	private Composite warningPanel;

	final FocusListener focusListener = new ConnectionPanel(this);

	/// TOOLBAR

	private ToolItem openItem;
	private ToolItem saveItem;
	private ToolItem runItem;
	private ToolItem docItem;

	//// STATE

	AnalysisController controller;
	/**
	 * Path where the analyzed results are stored
	 */
	private String analysisPath = "";

	/// SCHEMA SOURCE

	private Composite sourcePanel;
	/**
	 * Anchor above which the schema holder is placed
	 */
	private Label anchor;

	private static final String TAB_NAME = "AnalysisTab";

	/**
	 * A new analysis tab from where you can run new analyses and view previous
	 * analysis results
	 */
	public static AnalysisTab create(Composite parent, AnalysisController control, AnalysisSource source) {
		final AnalysisTab tab = new AnalysisTab(parent, control, source);
		tab.initialize();
		return tab;
	}

	public AnalysisTab(Composite parent, AnalysisController control, AnalysisSource source) {
		// The connection is handed to the base tab only when the source has one; otherwise the tab
		// starts without a connection.
		super(parent, SWT.NONE, source.getConnection().isPresent() ? (Connection2) source.getConnection().get() : null);

		AppWindow.getInstance().getTreeListeners().add(this);
		// Pairs with the registration above so the main window stops notifying this tab once it
		// is disposed.
		addDisposeListener(l -> AppWindow.getInstance().getTreeListeners().remove(this));

		this.settings = source;

		this.defaultColor = colorFor(source);

		this.controller = control;
		this.addFocusListener(focusListener);
		this.setLayout(LayoutBuilder.builder().build());


		// Cancels a running analysis task when the tab is disposed
		this.addDisposeListener(l -> releaseController());

		// With a connection, the schema viewer is built at once. Without one, a source picker is
		// shown and later swapped for the viewer by showSchemaViewer.
		if (source.getConnection().isPresent()) {
			bindSource(source);
		} else {
			createSourcePicker();
		}

		// The schema holder is always moved above this separator, so it sits between the source
		// area and the toolbar.
		anchor = WidgetUtils.createSeparator(this);

		createToolbar();
		WidgetUtils.createSeparator(this);

		pageStack = new Composite(this, SWT.NONE);
		pageStack.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		pageLayout = new StackLayout();
		pageStack.setLayout(pageLayout);

		mainPanel = SetupPage.create(this, source);

		progressPanel = new ProgressPage(this);
		schemaPanel = new DocumentWriter(this);
		// The setup page is shown first. The progress and result pages stay hidden until a run
		// starts or a result is opened.
		pageLayout.topControl = mainPanel;

		layout(true, true);
	}

	/**
	 * Restores last persisted state
	 */
	AnalysisTab(ScopedPropertyStore state, StateStore store) {
		// Database, collection and view flag are read from the state only when it records a
		// connection. Otherwise an empty source is used.
		this((Composite) store.getValue("parent"), ((AppWindow) store.getValue("appWindow")).getAnalysisController(),
				isConnectionPresent(state) ?
						new AnalysisSource(
								(String) state.getValue("database"),
								(String) state.getValue("collectionOrView"),
								(Boolean) state.getValue("isView"))
					: new AnalysisSource());

		if (isConnectionPresent(state)) {
			// The connection is restored through a callback. The schema viewer is built only after
			// the connection is attached, because showSchemaViewer needs it.
			restoreConnection(state, (Consumer<Connection2>) c -> {
				attachConnection(c, false);
				showSchemaViewer();
				getParent().redraw();
			}
			);
		} else {
			// Without a connection, the tab is restored by reopening the last result file, if a
			// path was stored.
			analysisPath = TextUtils.asString(state.getValue("analysisPath"));
			if (!analysisPath.isEmpty()) {
				openAnalysisFile(new File(analysisPath));
			}
		}
	}

	/**
	 * Runs once the tab is built (see {@link #create}): registers its state, so the session
	 * brings the tab back.
	 */
	void initialize() {
		persistState();
	}

	final Optional<AnalysisSource> findSettings() {
		return Optional.ofNullable(settings);
	}

	private void bindSource(AnalysisSource source) {
		createSchemaHolder();

		schemaViewer = CollectionPanel.create(
				schemaHolder,
				getConnection(), getDatabase(), getCollection(),
				source.isView() ? NodeKind.VIEW : NodeKind.COLLECTION,
				Optional.empty()
		);

		source.getConnection().ifPresent(c -> {
			schemaViewer.setConnection(c);
		});

		schemaViewer.setDatabase(source.getDatabase());
		schemaViewer.setCollection(source.getCollection());
	}

	/** The schema tab shows the analysed schema, not documents, so it has no documents view. */
	@Override
	public DocsView getDocsView() {
		return null;
	}

	@Override
	public boolean isOnView() {
		return findSettings().map(AnalysisSource::isView).orElse(false);
	}

	/** The analysed view's name, so dropping that view closes the tab. */
	@Override
	public String getViewName() {
		return isOnView() ? getCollection() : null;
	}

	public CollectionPanel getSchemaViewer() {
		return schemaViewer;
	}

	/**
	 * A missing or non-Boolean value counts as no connection.
	 */
	private static boolean isConnectionPresent(ScopedPropertyStore state) {
		final Object o = state.getValue("connectionPresent");
		if (o != null && o instanceof Boolean) {
			return (Boolean) o;
		}
		return false;
	}

	private void createToolbar() {
		toolbarComposite = new Composite(this, SWT.NONE);
		toolbarComposite.setLayoutData(GridDataBuilder.builder().grab(true, false).build());
		toolbarComposite.setLayout(LayoutBuilder.builder().margins(8, 5).build());

		final ToolBar bar = (ToolBar) WidgetType.TOOL_BAR.create(toolbarComposite);
		bar.setLayoutData(GridDataBuilder.builder().build());

		bar.addFocusListener(new ToolbarFocusListener(this));

		openItem = new ToolItem(bar, SWT.PUSH);
		openItem.setImage(IconRegistry2.getIcon(IconKey.Open));
		openItem.setToolTipText("Open an analysis result");
		openItem.addSelectionListener(new ExportSink(this));

		saveItem = new ToolItem(bar, SWT.PUSH);
		saveItem.setImage(IconRegistry2.getIcon(IconKey.Save));
		saveItem.setToolTipText("Save the analysis result");
		saveItem.setEnabled(false);
		saveItem.addSelectionListener(new ShareApiConfig(this));
		WidgetUtils.addSeparator(bar, 16);

		runItem = new ToolItem(bar, SWT.PUSH);
		runItem.setImage(IconRegistry2.getIcon(IconKey.Run));
		runItem.setToolTipText("Run analysis");
		runItem.setText("Run analysis");
		// Running needs a connection; the button is enabled later when a source is picked.
		runItem.setEnabled(settings.getConnection().isPresent());
		runItem.addSelectionListener(new ComparisonSorter(this));
		WidgetUtils.addSeparator(bar, 16);

		docItem = new ToolItem(bar, SWT.PUSH);
		docItem.setImage(IconRegistry2.getIcon(IconKey.GenerateDocumentation));
		docItem.setToolTipText("Generate documentation");
		docItem.setText(docItem.getToolTipText());
		docItem.setEnabled(false);
		docItem.addSelectionListener(new RestoreJob(this));	
	}

	/**
	 * Every toolbar action is disabled while a run is in progress. The result page re-enables
	 * open, save and documentation, but not run.
	 */
	final void showProgressPage() {
		openItem.setEnabled(false);
		saveItem.setEnabled(false);
		runItem.setEnabled(false);
		docItem.setEnabled(false);

		pageLayout.topControl = progressPanel;
		layout(true, true);
	}

	private void showSchemaPage() {
		openItem.setEnabled(true);
		saveItem.setEnabled(true);
		docItem.setEnabled(true);

		pageLayout.topControl = schemaPanel;
		layout(true, true);
	}

	final void chooseAnalysisFile() {
		final File file = ((OpenFileDialog) new OpenFileDialog(getShell(), "Open analysis results")
				.setFilters(FileFilters.ANALYSIS_FILES, FileFilters.ALL_FILES))
				.chooseFile();
		if (file == null) {
			return;
		}
		openAnalysisFile(file);
	}

	private void openAnalysisFile(File file) {
		final Display display = getShell().getDisplay();
		final Shell shell = getShell();
		final String name = file.getName();
		// The callback runs on the loader thread. It checks for disposal there, then moves to the
		// UI thread, and checks again because the tab may close in between.
		controller.openResults(file.getParent(), name,
				(BiConsumer<AnalysisResult, Throwable>) (result, error) -> {
					if (isDisposed()) {
						return;
					} else if (getDisplay().isDisposed()) {
						return;
					}
					display.asyncExec(() -> {
						if (isDisposed() || shell.isDisposed()) {
							return;
						}
						if (result == null) {
							// When a tab restored from a file path fails to reopen it, the title
							// and path are reset. This stops the bad path from being persisted
							// again.
							if (!analysisPath.isEmpty() && settings.getConnection().isEmpty()) {
								setTabText("Schema");
								analysisPath = "";
								persistState();
							}
							MessageDialogs.showError(shell, "Open Results",
									"Couldn't open analysis results from " + name, error
							);
						} else {
							// Settings are rebuilt from the result first, so the result then
							// points at the tab's own settings object.
							applyResult(result);
							result.setSource(settings);

							// Each opened result gets a fresh result page rather than reusing the
							// old one.
							schemaPanel.dispose();
							schemaPanel = new DocumentWriter(this);

							showSchemaPage();
							showResult(result);

							final AppTabItem tabItem = getTabItem();
							final StyledString title = new StyledString("Schema: ");
							title.append(Connection2.formatDatabase(getConnection(), getDatabase()));
							title.append(".");
							title.append(Connection2.formatCollectionName(getConnection(), getDatabase(), result.getCollection()));
							tabItem.setStyledText(title);
							// The path is recorded only after a successful open.
							analysisPath = file.getPath();
							persistState();
						}
					});
				}
		);
	}

	/**
	 * Applies the result as settings
	 */
	private void applyResult(AnalysisResult result) {
		final AnalysisSource source = result.getSource();
		// This is a fresh copy of the source. The connection is attached separately below.
		settings = new AnalysisSource(source.getDatabase(), source.getCollection(), source.isView());

		// The result's own connection is preferred. Otherwise one is looked up from its stored
		// connection info, and if none is found the settings stay detached.
		final Connection2 conn = source.getConnection().orElseGet(() -> AppWindow.getInstance().getConnectionApp()
				.connectionFor(result.getConnectionInfo()));
		if (conn != null) {
			settings.attach(controller.getConnectionManager(), conn, true);
		}

		settings.setQuery(source.getQuery().orElse(""));
		settings.setProjection(source.getProjection().orElse(""));
	}

	/**
	 * Saves results to new or existing file
	 */
	final void saveAnalysisFile() {
		final String fileName;
		String currentLocation = null;
		// A result never saved gets a default name, for example database "shop" and collection
		// "orders" give "shop_orders.3tse".
		if (schemaPanel.result.getFileName().isEmpty()) {
			fileName = schemaPanel.result.getDatabase() + "_"
					+ schemaPanel.result.getCollection() + ".3tse";
		} else {
			fileName = schemaPanel.result.getFileName();
			currentLocation = schemaPanel.result.getFolder()
					+ System.getProperty("file.separator") + fileName;
		}

		final String path = ((SaveFileDialog) ((SaveFileDialog) ((SaveFileDialog) new SaveFileDialog(getShell(), "Save analysis results")
				.setFilters(FileFilters.ANALYSIS_FILES, FileFilters.ALL_FILES))
				.setFileName(fileName))
				.setCurrentPath(currentLocation))
				.choosePath();

		if (path == null) {
			return;
		}

		final File file = new File(path);
		final String name = file.getName();
		final String folder = file.getParent();

		controller.saveResults(schemaPanel.result,
			folder, name, getShell()
		);
	}

	public void onProgress(int current, long total) {
		if (isDisposed() || WidgetUtils.isNullOrDisposed(progressPanel)) {
			return;
		}
		// Zero documents processed means the query is still running, so a waiting message is shown
		// instead of a count.
		if (current == 0) {
			progressPanel.setStatusText("Running query (this may take a while, especially if random documents are sampled) ...");
		} else {
			progressPanel.setStatusText("Progress: "
					+ NumberFormat.getNumberInstance(Locale.US).format(current)
					+ " of "
					+ NumberFormat.getNumberInstance(Locale.US).format(total));
		}
		// A total of zero or less leaves the bar unchanged. The long multiply avoids int overflow,
		// for example 250 of 1000 gives 25, and the result is capped at 100.
		if (total > 0) {
			final int percent = Math.min(100, (int) (current * 100L / total));
			progressPanel.setProgress(percent);
		}
	}

	public void showResult(AnalysisResult result) {
		if (isDisposed()) {
			return;
		} else if (!LicenseChecker.check(getShell(), LicenseFeature.SCHEMA_EXPLORER)) {
			return;
		} else if (result == null) {
			Logger.error("Can't show analysis result - it's null");
			return;
		} else if (result.isFailed()) {
			// A failed run (an invalid query, a database error) has no result to show: its setup
			// comes back, as before the run, so the query can be corrected and run again.
			openItem.setEnabled(true);
			runItem.setEnabled(true);
			pageLayout.topControl = mainPanel;
			layout(true, true);
			return;
		}
		progressPanel.cancelButton.setEnabled(false);
		progressPanel.progressBar.setSelection(100);

		schemaPanel.setResult(result);

		showSchemaPage();

		// On Linux, the page is packed and laid out again asynchronously instead of taking focus.
		if (!Platform.isLinux()) {
			schemaPanel.resultViewer.setFocus();
		} else {
			schemaPanel.pack();
			schemaPanel.getParent().redraw();
			schemaPanel.getDisplay().asyncExec(() -> schemaPanel.getParent().layout(true, true));
		}

		refreshOwner();
	}

	@Override
	public Color getColor() {
		return findSettings().map(s -> colorFor(s)).orElse(defaultColor);
	}

	public static Color colorFor(AnalysisSource s) {
		return s.getColor();
	}

	protected void refreshOwner() {
		controller.fireRefresh();
		refreshTab();
	}

	/**
	 * Opens the selected collection in a collection tab
	 */
	public void openCollection() {
		if (!canOpen()) return;
		AppWindow.getInstance().openCollectionTab(getConnection(),
				getDatabase(), getCollection(), "Schema Analysis"
		);
	}

	/**
	 * Frees up the association with the analysis controller Used on dispose
	 */
	private void releaseController() {
		// The source's connection is detached from the manager on dispose.
		findSettings().ifPresent(s -> s.detach(controller.getConnectionManager()));

		// If the user is in the middle of running a query then kill the task
		// to free up resources
		if (pageLayout.topControl == progressPanel) {
			controller.cancelTask(this);
		}
	}

	public void refreshAfterEdit() {
		findSettings().ifPresent(s -> s.detach(controller.getConnectionManager()));
		schemaPanel.refresh();
		getTabControl().redraw();
	}

	@Override
	public Connection2 getConnection() {
		return findSettings().map(s -> (Connection2) s.getConnection().orElse(null)).orElse(null);
	}

	/**
	 * Returns true unless the analysis result page is shown
	 */
	public boolean isResultHidden() {
		// The result page must be the top control; the setup and progress pages both count as
		// hidden.
		return !(pageLayout.topControl == schemaPanel);
	}

	@Override
	public String getDatabase() {
		return findSettings().map(s -> s.getDatabase()).orElse(null);
	}

	@Override
	public String getCollection() {
		return findSettings().map(s -> s.getCollection()).orElse(null);
	}

	public void setCollection(String name) {
		settings.setCollection(name);
	}

	private void attachConnection(Connection2 c, boolean projection) {
		// The connection is attached without a connection manager.
		settings.attach(null, c, projection);
	}

	@Override
	public void refreshNamespace(Connection2 c, String db, String collOrView) {
		// Events are ignored unless they match this tab's connection id and database. A null
		// collection name applies to the whole database; any other name must equal this tab's
		// collection.
		if (c == null || getConnectionId() == null
				|| !getConnectionId().equals(c.getId())
				|| getDatabase() == null
				|| !getDatabase().equals(db)
				|| (collOrView != null && !(getCollection() != null && getCollection().equals(collOrView)))
		) {
			return;
		}
		updateTitle(getCollection(), settings.isView() ? NodeKind.VIEW : NodeKind.COLLECTION, "Schema: ");
		schemaViewer.refresh(getConnection());
	}

	/**
	 * Collection selection panel
	 */
	private void createSourcePicker() {
		sourcePanel = new Composite(this, SWT.NONE);
		sourcePanel.setLayout(LayoutBuilder.builder().spacing(-1, 5).margins(8, 5).build());
		sourcePanel.setLayoutData(GridDataBuilder.defaultBuilder().align(4, 4).grab(true, false).build());

		final Label label = new Label(sourcePanel, SWT.NONE);
		label.setLayoutData(GridDataBuilder.builder().grab(true, false).build());
		label.setText("Source collection");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		new ContextOwner(sourcePanel, SelectorMode.SELECT_SOURCE, () -> new StyledString("Select a source collection"),
						() -> {
							final SourceSelectionDialog dialog = new SourceSelectionDialog(getShell(), null,
							new CollectionSelection(null, null, null),
							SourceMode.SOURCE, 4);
							dialog.setDialogTitle("Schema analysis source");
							if (dialog.open() != Window.OK) {
								return;
							}
							final BaseSelection selection = dialog.getSourceSelection();
							final Connection2 connection = AppWindow.getInstance().getConnectionApp()
									.openConnectionById(selection.getConnectionId(), false);

							// A database-level selection is treated as a view source; anything
							// else as a collection.
							if (selection instanceof DatabaseSelection) {
								settings = AnalysisSource.forView(connection, true, selection.getDatabaseName(),
										selection.getSelectionName()
								);
							} else {
								settings = AnalysisSource.forCollection(connection, true, selection.getDatabaseName(),
										selection.getSelectionName()
								);
							}

							setTabText("Schema: " + selection.getSelectionName());
							showSchemaViewer();

							persistState();
						}, (Consumer<List>) (result) -> {
							// A drop is used only when exactly one node is dropped.
							if (result.size() != 1) {
								return;
							}
							final TreeNode resource = (TreeNode) result.get(0);
							if (resource instanceof CollectionInfo) {
								final CollectionInfo node = (CollectionInfo) resource;
								settings = AnalysisSource.forCollection(node.getConnection(), true, node.getDatabase(),
										resource.getName()
								);
							} else if (resource instanceof ViewInfo) {
								final ViewInfo node = (ViewInfo) resource;
								settings = AnalysisSource.forView(node.getConnection(), true, node.getDatabase(),
										resource.getName()
								);
							} else {
								// Only collection and view nodes are valid sources; the current
								// settings stay as they were.
								MessageDialogs.showMessage(getShell(), "Invalid Import Source",
										"Selected source must be a collection or view node"
								);
								return;
							}
							setTabText("Schema: " + resource.getName());
							showSchemaViewer();

							persistState();
						}
						)
										.attachListener(new ByteLengthWeigher(this));
	}

	private void createSchemaHolder() {
		schemaHolder = new Composite(this, SWT.NONE);
		schemaHolder.setLayout(LayoutBuilder.builder().margins(8, 5).build());
		schemaHolder.setLayoutData(GridDataBuilder.defaultBuilder().align(4, 4).grab(true, false).build());
		// Keeps the holder above the toolbar separator whatever the creation order.
		schemaHolder.moveAbove(anchor);
	}

	private void showSchemaViewer() {
		// Requires the source picker to exist and the settings to carry a connection. The get()
		// below throws otherwise.
		sourcePanel.dispose();
		createSchemaHolder();
		final Connection2 c = (Connection2) settings.getConnection().get();
		schemaViewer = CollectionPanel.create(
				schemaHolder,
				c, settings.getDatabase(), settings.getCollection(),
				settings.isView() ? NodeKind.VIEW : NodeKind.COLLECTION,
				Optional.empty()
		);
		schemaViewer.setConnection(c);
		runItem.setEnabled(true);
		layout(true, true);
	}

	/**
	 * Updates the schema to a new result Supports removing of connection as well
	 */
	public void updateSchema(AnalysisResult result, Connection2 c) {
		// Whichever of the viewer or the picker currently exists is replaced. The holder is
		// recreated only if it is gone.
		if (!WidgetUtils.isNullOrDisposed(schemaViewer)) {
			schemaViewer.dispose();
		} else if (!WidgetUtils.isNullOrDisposed(sourcePanel)) {
			sourcePanel.dispose();
		}

		if (WidgetUtils.isNullOrDisposed(schemaHolder)) {
			createSchemaHolder();
		}

		// Create new subpage
		schemaViewer = CollectionPanel.create(
				schemaHolder,
				c, result.getSource().getDatabase(), result.getSource().getCollection(),
				result.getSource().isView() ? NodeKind.VIEW : NodeKind.COLLECTION,
				Optional.empty()
		);
		if (c != null) {
			schemaViewer.setConnection(c);
		}

		// Without a connection, show the unsaved connection warning and
		// disable running the analysis
		if (c == null) {
			schemaViewer.disableLoading();
			if (warningPanel == null || warningPanel.isDisposed()) {
				createUnsavedWarning();
			}
			warningPanel.moveBelow(schemaHolder);
			runItem.setEnabled(false);
		} else {
			if (warningPanel != null) {
				warningPanel.dispose();
			}
			runItem.setEnabled(true);
		}
		schemaViewer.layout(true, true);
	}

	private void createUnsavedWarning() {
		warningPanel = new Composite(this, SWT.BORDER);
		warningPanel.setLayout(LayoutBuilder.defaultBuilder().numColumns(2).build());
		warningPanel.setLayoutData(GridDataBuilder.defaultBuilder()
				.align(4, SWT.CENTER)
				.build()
		);

		final Label warnIcon = new Label(warningPanel, SWT.NONE);
		warnIcon.setImage(IconRegistry2.getIcon(IconKey.Warning));

		final Label text = new Label(warningPanel, SWT.NONE);
		text.setText("The connection corresponding to this "
				+ "collection is not saved in the connection manager.");
	}

	/**
	 * Listens to renames on any namespace
	 */
	@Override
	public void notifyChanged(
			Connection2 c, DatabaseNode database,
			ChangeEvent collection, String newName) {
		final AppTabItem item = getTabItem();
		if (WidgetUtils.isNullOrDisposed(item)) {
			return;
		}
		// Only a rename of exactly this tab's collection, matched by connection identity, database
		// and old name, updates the tab.
		if (c != null && database != null && collection != null
				&& getConnection() != null && getConnection().getIdentity().equals(c.getIdentity())
				&& getDatabase() != null && getDatabase().equals(database.getName())
				&& getCollection() != null && getCollection().equals(collection.getName())) {

			updateTitle(newName, settings.isView() ? NodeKind.VIEW : NodeKind.COLLECTION, "Schema: ");

			HelpUtils.update(item, HelpTopics.COLLECTION,
					TextUtils.displayName(database.getName(), database.getAlias()),
					TextUtils.displayName(newName, collection.getAlias())
			);

			// Settings, viewer and stored state are all moved to the new name, so a restore finds
			// the renamed collection.
			setCollection(newName);
			schemaViewer.setCollection(newName);
			schemaViewer.refresh(getConnection());

			persistState();
		}
	}

	public final ScopedPropertyStore saveState() {
		final ScopedPropertyStore store = new ScopedPropertyStore();
		writeState(store);
		// Both branches write every key, so restore always finds values of the expected types. A
		// present connection implies getConnection is not null here.
		if (settings.getConnection().isPresent()) {
			store.putValue("connectionPresent", true);
			store.putValue("analysisPath", "");
			store.putValue("database", settings.getDatabase());
			store.putValue("collectionOrView", settings.getCollection());
			store.putValue("isView", settings.isView());
			store.putValue("connectionId", getConnection().getId().toString());
		} else {
			store.putValue("connectionPresent", false);
			store.putValue("analysisPath", analysisPath);
			store.putValue("database", "");
			store.putValue("collectionOrView", "");
			store.putValue("isView", false);
			store.putValue("connectionId", "");
		}

		return store;
	}

	protected void writeState(ScopedPropertyStore btc) {
		btc.add(mainPanel);
	}

	@Override
	public BaseTabDescriptor getTabState() {
		return saveState();
	}
}
