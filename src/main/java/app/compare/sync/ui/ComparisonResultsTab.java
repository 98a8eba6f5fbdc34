/*
 * Shows the run and results of comparing two collections in one tab, and can write one side to
 * match the other. A StackLayout in contentPane decides which pane is visible: the restore notice,
 * the working pane during a run, or the Overview, Differences and multiple-match tabs. The
 * comparison runs on the job runner's executor. It is wrapped in a DiffReport and passed to
 * showResults, which posts back to the UI thread to fill the panes. There are two ways in. create
 * builds everything and starts a run at once. The restore constructor shows only a notice until
 * the user asks for a rerun. saveState and configFromState carry the config and connection ids
 * across sessions.
 */
package app.compare.sync.ui;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import comparison.CompareMode;
import t3.compare.ComparisonRunner;
import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.ComparisonSettings;
import app.evnorio.KeyRelation;
import t3.diff.sort.DiffReport;
import t3.utils.collsync.CollectionSyncer;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.metadata.CompareOptions;
import app.utils.metadata.ValuePair;
import t3.compare.ui.rows.SummaryRow;
import sync.view.KeyRelationView;
import sync.view.SyncViewContainer;
import app.eldanex.gui.AppWindow;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.Platform;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewMode;
import t3.utils.format.DateFormats;
import t3.utils.format.TimeFormatter;
import t3.utils.gui.FocusArea;
import t3.utils.gui.FocusableTab;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.swt.AggregationToolBar;
import t3.utils.widgets.CollectionText;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * Tab displaying the results of comparing two collections.
 */
public final class ComparisonResultsTab extends TabContentComposite implements FocusableTab, t3.eldanex.gui.compare.CompareResultTab {
	/**
	 * Supplies the executor on which both the comparison and syncAll run, away from the UI thread.
	 */
	private final ComparisonJob jobRunner;

	/**
	 * Its topControl is the single visible child of contentPane; the dispose listener reads it to
	 * tell whether a run is still in progress.
	 */
	private StackLayout stackLayout;
	private AggregationToolBar workingPane;
	Button runAgainButton;
	Label statusLabel;
	ProgressBar progressBar;
	Button cancelButton;
	private AggregationToolBar resultsTabs;
	private Composite overviewPane;
	private TableViewer overviewViewer;
	private Table overviewTable;
	SyncViewContainer differencesView;
	private KeyRelationView multiMatchView;

	/**
	 * Assigned on the executor thread once a run returns; syncAll does nothing while this is still
	 * null.
	 */
	private DiffReport comparisonRun = null;
	/**
	 * Holds the copy() taken at construction; reruns, syncAll and saveState all work from it
	 * rather than from the caller's object.
	 */
	final ComparisonConfig comparisonConfig;
	private final String configName;

	/**
	 * Set directly by the full constructor; on restore they come from resolveConnection and may be
	 * null if a saved id does not resolve.
	 */
	Connection2 sourceConnection;
	Connection2 targetConnection;
	CollectionText sourceCollectionText;
	Label sourceServerLabel;
	Label sourceFilterLabel;
	CollectionText targetCollectionText;

	Label targetServerLabel;
	Label targetFilterLabel;
	Label startedLabel;
	Label finishedLabel;
	Label matchFieldsLabel;
	Label compareFieldsLabel;


	/**
	 * Replaced with a new runner on each buildResultsTabs call, with a fresh progress listener
	 * attached.
	 */
	CompareMode comparisonRunner;
	/**
	 * Starts at TOP_LEVEL_TAB and returns there through resetFocusArea; the focus-move methods
	 * only traverse when it is RESULTS_TAB.
	 */
	FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;
	private Composite contentPane;

	/**
	 * Create a new tab to display the results of running a comparison.
	 *
	 * @param tabFactory     Folder to add the tab to.
	 * @param comparisonConfig Comparison configuration for use in running the comparison.
	 * @param configName     Name of the configuration in the store.
	 * @param sourceConnection Connection for source collection
	 * @param targetConnection Connection for target collection
	 * @param jobRunner        Job runner for executing tasks for this tab.
	 * @return Results tab.
	 */
	public static ComparisonResultsTab create(Composite tabFactory, ComparisonConfig comparisonConfig, String configName, Connection2 sourceConnection, Connection2 targetConnection, ComparisonJob jobRunner) {
		// Building the instance already queues the comparison, because the constructor calls
		// buildResultsTabs; finishCreate runs only after the constructor returns.
		ComparisonResultsTab instance = new ComparisonResultsTab(tabFactory, comparisonConfig, configName, sourceConnection, targetConnection, jobRunner);

		instance.finishCreate();
		return instance;
	}

	/**
	 * The order matters: buildLayout creates contentPane and the stack, and buildWorkingPane
	 * creates progressBar and statusLabel. buildResultsTabs then uses both, setting the progress
	 * maximum and showing the working pane.
	 */
	private ComparisonResultsTab(Composite tabFactory, ComparisonConfig comparisonConfig, String configName, Connection2 sourceConnection, Connection2 targetConnection, ComparisonJob jobRunner) {
		super(tabFactory, SWT.NONE);
		this.jobRunner = jobRunner;
		this.comparisonConfig = comparisonConfig.copy();
		this.configName = configName;

		this.sourceConnection = sourceConnection;
		this.targetConnection = targetConnection;

		this.buildLayout();
		this.buildWorkingPane();
		this.buildResultsTabs();
	}

	/**
	 * The restore path: no connections are known yet and no run is started, so only the restore
	 * notice is built.
	 */
	private ComparisonResultsTab(Composite folder, ComparisonConfig config, String configName, ComparisonJob jobRunner) {
		super(folder, SWT.NONE);
		this.jobRunner = jobRunner;
		this.comparisonConfig = config.copy();
		this.configName = configName;

		this.buildLayout();
		this.buildRestorePane();
		this.refreshLayout();
	}

	private void buildLayout() {
		// The outer grid holds one child, contentPane, which fills and grabs all extra space so
		// the stacked panes take the whole tab.
		this.setLayout(GridLayoutBuilder.outer().margins(8, 8, 5, 8).build());

		this.contentPane = new Composite(this, SWT.NONE);
		this.contentPane.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

		this.stackLayout = new StackLayout();
		this.contentPane.setLayout(this.stackLayout);

		// Closes the runner only while the working pane is on top, that is, while a run has been
		// started and its results have not yet been shown.
		this.addDisposeListener(v -> {
			if (this.stackLayout.topControl == this.workingPane) {
				Logger.debug("Cancelling comparison");
				this.comparisonRunner.close();
			}
		});
	}

	/**
	 * Create the tab from the associated arguments that are needed to replay the comparison.
	 */
	ComparisonResultsTab(CompareResultsState state, StateStore acc) {
		// Parent composite comes from the state store's "parent" entry, the config from the
		// versioned state, and the job handler from the application window.
		this((Composite) acc.get("parent"),
			configFromState(state),
			(String) state.get("configName"),
			AppWindow.getInstance().createHandler());

		// Connections are resolved after the restore pane exists, because resolveConnection calls
		// disableContent when an id is missing or unknown.
		this.runRestoring(() -> {
			this.sourceConnection = this.resolveConnection(state, "sourceConnectionId");
			this.targetConnection = this.resolveConnection(state, "targetConnectionId");
		});

		this.layout(true, true);
	}

	/**
	 * Two spacers grab extra vertical space, one above and one below the icon, message and button,
	 * which keeps them centred. The second spacer is added after topControl is set but is still a
	 * child of the same container.
	 */
	private void buildRestorePane() {
		Composite container = new Composite(this.contentPane, SWT.NONE);
		container.setLayout(GridLayoutBuilder.plain().build());
		container.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

		Label spacer = new Label(container, SWT.NONE);
		spacer.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

		Label icon = new Label(container, SWT.NONE);
		icon.setImage(IconRegistry2.getIcon(IconKey.Info));
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(icon);

		Label label = new Label(container, SWT.WRAP);
		label.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.CENTER, SWT.CENTER).setGrabExcessSpace(true, false).build());
		label.setAlignment(SWT.CENTER);
		label.setText(
			"Session restore did not save the results of the current comparison as the original data set may be too large or outdated. You may run this comparison again"
			+ " to display updated results."
		);
		label.pack();

		this.runAgainButton = new Button(container, SWT.PUSH);
		this.runAgainButton.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).setAlignment(SWT.CENTER, SWT.CENTER).build());
		this.runAgainButton.setText("Run comparison again");
		this.runAgainButton.setEnabled(true);
		// The button's listener receives this tab; clicking it is the restore path's way into
		// rerunComparison.
		this.runAgainButton.addSelectionListener(new RerunListener(this));

		container.layout();
		// The notice stays visible until rerunComparison builds the working pane and switches the
		// stack to it.
		this.stackLayout.topControl = container;

		spacer = new Label(container, SWT.NONE);
		spacer.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
	}

	/**
	 * When the license check fails, the method returns before anything is built, so the current
	 * pane stays as it is. Otherwise it builds a new working pane and results tabs, and
	 * buildResultsTabs starts a fresh run with the current connections.
	 */
	final void rerunComparison() {
		if (!LicenseChecker.isAllowed(this.getShell(), LicenseFeature.COMPARE_AND_SYNC)) {
			return;
		}

		this.buildWorkingPane();
		this.buildResultsTabs();
	}

	/**
	 * Builds the pane shown while a run is in progress: a two-column grid of captions and value
	 * labels, then a column with start and finish labels, a status line, a progress bar and
	 * Cancel. The value labels are left empty here.
	 */
	private void buildWorkingPane() {
		this.workingPane = new AggregationToolBar(this.contentPane, true);

		Composite structor = new Composite(this.workingPane, SWT.NONE);
		structor.setLayout(GridLayoutBuilder.plain().build());

		Composite layoutPanel2 = new Composite(structor, SWT.NONE);
		layoutPanel2.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
		layoutPanel2.setLayout(GridLayoutBuilder.grid().columns(2).equalWidth(false).build());

		Label sourceServerTextLabel = new Label(layoutPanel2, SWT.NONE);
		sourceServerTextLabel.setText("Source server:");

		this.sourceServerLabel = new Label(layoutPanel2, SWT.NONE);
		this.sourceServerLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		Label sourceCollectionTextLabel = new Label(layoutPanel2, SWT.NONE);
		sourceCollectionTextLabel.setText("Source collection:");

		this.sourceCollectionText = new CollectionText(layoutPanel2, SWT.NONE);
		this.sourceCollectionText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		Label sourceQueryLabel = new Label(layoutPanel2, SWT.NONE);
		sourceQueryLabel.setText("Source filter query:");

		this.sourceFilterLabel = new Label(layoutPanel2, SWT.NONE);
		this.sourceFilterLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		Label targetServerTextLabel = new Label(layoutPanel2, SWT.NONE);
		targetServerTextLabel.setText("Target server:");

		this.targetServerLabel = new Label(layoutPanel2, SWT.NONE);
		this.targetServerLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		Label targetCollectionLabel = new Label(layoutPanel2, SWT.NONE);
		targetCollectionLabel.setText("Target collection:");

		this.targetCollectionText = new CollectionText(layoutPanel2, SWT.NONE);
		this.targetCollectionText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		Label targetQueryLabel = new Label(layoutPanel2, SWT.NONE);
		targetQueryLabel.setText("Target filter query:");

		this.targetFilterLabel = new Label(layoutPanel2, SWT.NONE);
		this.targetFilterLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		Label matchLabel = new Label(layoutPanel2, SWT.NONE);
		matchLabel.setText("Match fields:");

		this.matchFieldsLabel = new Label(layoutPanel2, SWT.NONE);
		this.matchFieldsLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		Label comparisonLabel = new Label(layoutPanel2, SWT.NONE);
		comparisonLabel.setText("Compare fields:");

		this.compareFieldsLabel = new Label(layoutPanel2, SWT.NONE);
		this.compareFieldsLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		Composite layoutPanel3 = new Composite(structor, SWT.NONE);
		layoutPanel3.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
		layoutPanel3.setLayout(GridLayoutBuilder.plain().spacing(5, 5).build());

		this.startedLabel = new Label(layoutPanel3, SWT.NONE);
		this.startedLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
		this.startedLabel.setAlignment(SWT.CENTER);

		this.finishedLabel = new Label(layoutPanel3, SWT.NONE);
		this.finishedLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
		this.finishedLabel.setAlignment(SWT.CENTER);

		this.statusLabel = new Label(layoutPanel3, SWT.NONE);
		this.statusLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
		this.statusLabel.setText("Comparing collections");
		this.statusLabel.setAlignment(SWT.CENTER);

		// Only the minimum is set here; buildResultsTabs sets the maximum before the run starts.
		this.progressBar = new ProgressBar(layoutPanel3, SWT.SMOOTH | SWT.HORIZONTAL);
		this.progressBar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		this.progressBar.setMinimum(0);

		this.cancelButton = new Button(layoutPanel3, SWT.PUSH);
		this.cancelButton.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(false, false).setAlignment(SWT.CENTER, SWT.CENTER).build());
		this.cancelButton.setText("Cancel");
		// The listener receives this tab, so Cancel can act on the run in progress.
		this.cancelButton.addSelectionListener(new CancelSelectionListener(this));

		Composite spacer = new Composite(structor, SWT.NONE);
		spacer.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

		this.workingPane.addTab("Working", structor);
		this.refreshLayout();
	}

	/**
	 * Builds the three result tabs while they are still hidden, then creates a new runner, puts
	 * the working pane on top and queues the run. Results reach the tabs only through showResults.
	 */
	private void buildResultsTabs() {
		this.resultsTabs = new AggregationToolBar(this.contentPane, false);
		this.resultsTabs.addTab("Overview", this.buildOverviewTab(this.resultsTabs));
		this.resultsTabs.addTab("Differences", this.buildDifferencesTab(this.resultsTabs));
		this.resultsTabs.addTab("Multiple Matches (n:m)", this.buildMultiMatchTab(this.resultsTabs));
		this.resultsTabs.setSelection(0);

		// On Windows the three result panes get the system widget background explicitly.
		if (Platform.isWindows()) {
			this.overviewPane.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			this.multiMatchView.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			this.differencesView.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}

		this.resultsTabs.addSelectionListener(new ResultsTabSelectionListener(this));
		this.resultsTabs.layout();

		// The maximum is set before the listener is attached and the job queued, so any progress
		// report already has a range.
		int total = 5120;
		this.progressBar.setMaximum(total);
		this.comparisonRunner = new ComparisonRunner(this.getShell());
		this.comparisonRunner.addListener(new CompareProgressListener(this));
		// The working pane goes on top before the job is submitted, which means the dispose
		// listener will close this runner if the tab goes away mid-run.
		this.stackLayout.topControl = this.workingPane;
		this.layout(true, true);
		// Runs on the executor thread; showResults posts back to the UI thread itself, so nothing
		// here touches widgets directly.
		this.jobRunner.getExecutor().execute(() -> {
			ComparisonSettings source = this.comparisonRunner.execute(
				this.comparisonConfig,
				this.sourceConnection,
				this.targetConnection
			);
			this.comparisonRun = new DiffReport(source);
			this.comparisonRun.refresh();
			this.showResults(this.comparisonRun);
		});

		// Set after the job is queued, replacing the "Comparing collections" text that
		// buildWorkingPane put there.
		this.statusLabel.setText("Waiting to run...");
		this.workingPane.setSelection(0);
		this.refreshLayout();
	}

	/**
	 * Makes one side like the other with the rows of a comparison run again first, since a Sync
	 * selected may have changed the collections since the one shown: its differing and missing
	 * documents are written from the other side and its documents the other side lacks are deleted
	 * (after asking), off the UI thread; the comparison then runs again. A comparison that does not
	 * finish syncs nothing.
	 */
	final void syncAll(CompareOptions toSide) {
		// Nothing happens until one run has produced results and the user confirms. The dialog
		// names the side being written, for example "target" when toSide is TARGET.
		if (this.comparisonRun == null || !MessageDialogs.confirmDestructive(this.getShell(), "Sync all", "Write every differing and missing document to the "
			+ (toSide == CompareOptions.TARGET ? "target" : "source") + " collection and delete the documents it has that the other lacks?")) {
			return;
		}
		boolean toTarget = toSide == CompareOptions.TARGET;
		CollectionConfig source = this.comparisonConfig.getSourceConfig();
		CollectionConfig target = this.comparisonConfig.getTargetConfig();
		// A separate runner with no listener attached here, so this rerun does not drive the
		// working pane's progress bar.
		ComparisonRunner runner = new ComparisonRunner(this.getShell());
		this.jobRunner.getExecutor().execute(() -> {
			try {
				// The comparison runs again here, on the executor thread, so the sync acts on the
				// collections as they are now.
				DiffReport run = new DiffReport(runner.execute(this.comparisonConfig, this.sourceConnection, this.targetConnection));
				run.refresh();
				// Each differing row gives a pair of both ids. For a sync to target, each
				// source-only row gives (sourceId, null); otherwise each target-only row gives
				// (null, targetId). For example, 2 differing, 3 source-only and 1 target-only rows
				// with toTarget give 5 pairs and 1 id to delete.
				List<ValuePair> pairs = new ArrayList<>();
				run.getDifferingRows().forEach(row -> pairs.add(new ValuePair(row.getSourceId(), row.getTargetId())));
				(toTarget ? run.getSourceOnlyRows() : run.getTargetOnlyRows()).forEach(row -> pairs.add(toTarget
					? new ValuePair(row.getSourceId(), null) : new ValuePair(null, row.getTargetId())));
				// Holds the ids found only on the side being written, for example target-only ids
				// when writing to target.
				List<Object> deleted = new ArrayList<>();
				(toTarget ? run.getTargetOnlyRows() : run.getSourceOnlyRows()).forEach(row -> deleted.add(toTarget ? row.getTargetId() : row.getSourceId()));
				// the direction names the side the documents are read from
				CollectionSyncer syncer = toTarget
					? new CollectionSyncer(pairs, deleted, CompareOptions.SOURCE, true, this.sourceConnection, source.getDatabaseName(), source.getCollectionName(),
						this.targetConnection, target.getDatabaseName(), target.getCollectionName())
					: new CollectionSyncer(pairs, deleted, CompareOptions.TARGET, true, this.targetConnection, target.getDatabaseName(), target.getCollectionName(),
						this.sourceConnection, source.getDatabaseName(), source.getCollectionName());
				// A cancelled rerun builds the syncer but never executes it.
				if (run.getSource().isFinished()) {
					syncer.execute();
				}
			} catch (RuntimeException e) {
				Logger.error(e, "Sync all failed");
				WidgetUtils.runAsync(this, () -> MessageDialogs.showError(this.getShell(), "Sync all", e));
			}
			// Reached after the sync and after a caught failure alike, so the tab always reruns
			// the comparison to show the current state.
			WidgetUtils.runAsync(this, this::rerunComparison);
		});
	}

	/**
	 * The value column has twice the weight of the property column, so it gets two thirds of the
	 * width. Rows come from the SummaryRow list that showResults passes as input.
	 */
	private Composite buildOverviewTab(Composite parent) {
		this.overviewPane = new Composite(parent, SWT.NONE);
		this.overviewTable = (Table) WidgetFactory2.factory.createTable(this.overviewPane);
		this.overviewTable.addFocusListener(new ResultsTabFocusListener(this));

		TableColumn key = new TableColumn(this.overviewTable, SWT.NONE);
		key.setText("Property");
		TableColumn value = new TableColumn(this.overviewTable, SWT.NONE);
		value.setText("Value");

		TableColumnLayout tableLayout = new TableColumnLayout();
		tableLayout.setColumnData(key, new ColumnWeightData(1));
		tableLayout.setColumnData(value, new ColumnWeightData(2));

		this.overviewPane.setLayout(tableLayout);

		this.overviewViewer = new TableViewer(this.overviewTable);

		TableViewerColumn property = new TableViewerColumn(this.overviewViewer, key);
		property.setLabelProvider(new PropertyLabelProvider(this));

		TableViewerColumn propertyValue = new TableViewerColumn(this.overviewViewer, value);
		propertyValue.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeLabelProvider(this)));

		this.overviewViewer.setContentProvider(ArrayContentProvider.getInstance());
		return this.overviewPane;
	}

	private Composite buildDifferencesTab(Composite parent) {
		// Starts on page 0 with no pairs; showResults later fills it with rows and returns it to
		// page 0.
		this.differencesView = new DifferencesView(this, parent, DocsViewMode.DEFAULT, true, true);
		this.differencesView.setSourceConnection(this.sourceConnection);
		this.differencesView.setTargetConnection(this.targetConnection);
		this.differencesView.goToPage(0);
		return this.differencesView;
	}

	private Composite buildMultiMatchTab(Composite parent) {
		this.multiMatchView = new ResultsTabDiffView(this, this.sourceConnection, this.targetConnection, parent, this);
		return this.multiMatchView;
	}

	/**
	 * The differences view is disposed before the rest of the tab; the null check covers a tab
	 * restored but never rerun.
	 */
	@Override
	public void dispose() {
		Logger.debug("disposing comparison result tab");

		if (this.differencesView != null) {
			this.differencesView.dispose();
		}

		super.dispose();
	}

	/**
	 * Called from the executor thread. Disposal is checked before posting and again inside the
	 * runnable, because the tab can close while the runnable waits in the queue.
	 */
	private void showResults(DiffReport result) {
		if (this.isDisposed()) {
			return;
		}

		this.getDisplay().asyncExec(() -> {
			if (this.isDisposed()) {
				return;
			}

			ComparisonSettings resultsSettings = result.getSource();

			// The rows form the overview table in order; each SummaryRow("", "") is a blank row
			// that separates one section from the next.
			List<SummaryRow> summaryRows = new ArrayList<>();
			summaryRows.add(new SummaryRow(
				"Comparison started",
				DateFormats.dateTimeFormat().format(resultsSettings.getStartTime().atZone(ZoneOffset.systemDefault()))
			));
			// With no end time, the finish and duration rows are left out. For example, a start of
			// 10:00:00 and an end of 10:02:30 give a Duration of 150 seconds, shown through
			// TimeFormatter.
			if (resultsSettings.getEndTime() != null) {
				summaryRows.add(new SummaryRow(
					resultsSettings.isFinished() ? "Comparison finished" : "Comparison cancelled at",
					DateFormats.dateTimeFormat().format(resultsSettings.getEndTime().atZone(ZoneOffset.systemDefault()))
				));
				summaryRows.add(new SummaryRow(
					"Duration",
					TimeFormatter.format(Duration.between(resultsSettings.getStartTime(), resultsSettings.getEndTime()))
				));
			}

			summaryRows.add(new SummaryRow("# Source documents analyzed", "" + resultsSettings.getTotalCount()));
			summaryRows.add(new SummaryRow("# Target documents analyzed", "" + resultsSettings.getErrorCount()));
			summaryRows.add(new SummaryRow("", ""));

			summaryRows.add(new SummaryRow("# Identical documents", "" + resultsSettings.getSkippedCount()));
			summaryRows.add(new SummaryRow("# Differing documents", "" + result.getDifferingRows().size()));
			summaryRows.add(new SummaryRow("# Documents with no target match", "" + result.getSourceOnlyRows().size()));

			// The first value of the pair fills the source multiple-match row and the second fills
			// the target one.
			Pair<Integer, Integer> multiple = KeyRelation.totalLinked(resultsSettings.getDocumentPairs());

			summaryRows.add(new SummaryRow("# Source documents with multiple target matches", "" + multiple.getFirst()));

			summaryRows.add(new SummaryRow("# Source documents with missing match fields", "" + resultsSettings.getComparedCount()));

			summaryRows.add(new SummaryRow("# Documents with no source match", "" + result.getTargetOnlyRows().size()));
			summaryRows.add(new SummaryRow("# Target documents with multiple source matches", "" + multiple.getSecond()));

			summaryRows.add(new SummaryRow("# Target documents with missing match fields", "" + resultsSettings.getFailedCount()));

			summaryRows.add(new SummaryRow("", ""));
			// Details come from the settings' owner config, so the rows describe the run that
			// produced these results.
			ComparisonConfig snapshot = resultsSettings.getOwner();

			CollectionConfig sourceConf = snapshot.getSourceConfig();
			CollectionConfig targetConf = snapshot.getTargetConfig();

			// Source section
			StyledString sourceDatabaseLabel = Connection2.formatDatabaseLabel(
				this.sourceConnection,
				resultsSettings.getOwner().getSourceConfig().getDatabaseName()
			);

			StyledString sourceCollectionLabel = Connection2.formatCollectionLabel(
				this.sourceConnection,
				resultsSettings.getOwner().getSourceConfig().getDatabaseName(),
				resultsSettings.getOwner().getSourceConfig().getCollectionName()
			);

			summaryRows.add(new SummaryRow("Source connection", this.sourceConnection.getConfig().getName()));
			summaryRows.add(new SummaryRow("Source server", this.sourceConnection.getConfig().toShortString()));
			summaryRows.add(new SummaryRow("Source database", sourceDatabaseLabel));
			summaryRows.add(new SummaryRow("Source collection", sourceCollectionLabel));
			// Newlines and carriage returns are removed and tabs become spaces, so a multi-line
			// query fits one row; for example "{\n\t\"a\": 1\n}" becomes "{ \"a\": 1}".
			summaryRows.add(new SummaryRow("Source filter query", resultsSettings.getOwner().getSourceConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " ")));
			summaryRows.add(new SummaryRow("Source projection", resultsSettings.getOwner().getSourceConfig().getProjectionFields().replace("\n", "").replace("\r", "").replace("\t", " ")));

			// Target section
			StyledString targetDatabaseLabel = Connection2.formatDatabaseLabel(
				this.targetConnection,
				resultsSettings.getOwner().getTargetConfig().getDatabaseName()
			);
			StyledString targetCollectionLabel = Connection2.formatCollectionLabel(
				this.targetConnection,
				resultsSettings.getOwner().getTargetConfig().getDatabaseName(),
				resultsSettings.getOwner().getTargetConfig().getCollectionName()
			);

			summaryRows.add(new SummaryRow("", ""));
			summaryRows.add(new SummaryRow("Target connection", this.targetConnection.getConfig().getName()));
			summaryRows.add(new SummaryRow("Target server", this.targetConnection.getConfig().toShortString()));
			summaryRows.add(new SummaryRow("Target database", targetDatabaseLabel));
			summaryRows.add(new SummaryRow("Target collection", targetCollectionLabel));
			summaryRows.add(new SummaryRow("Target filter query", resultsSettings.getOwner().getTargetConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " ")));
			summaryRows.add(new SummaryRow("Target Projection", resultsSettings.getOwner().getTargetConfig().getProjectionFields().replace("\n", "").replace("\r", "").replace("\t", " ")));

			// Comparison section
			summaryRows.add(new SummaryRow("", ""));
			summaryRows.add(new SummaryRow("Match fields", snapshot.describeMatchFields()));
			summaryRows.add(new SummaryRow("Compare fields", snapshot.describeComparisonFields()));

			// The differences view receives the config, field filters and sorted rows before it
			// goes back to page 0, so the first page is drawn from the new data.
			this.differencesView.updateConnectionLabels(sourceConf, targetConf);
			this.differencesView.setProfile(snapshot);
			this.differencesView.setFieldFilters(resultsSettings.getHistory());
			this.overviewViewer.setInput(summaryRows);
			this.differencesView.setPairs(result.getSortedRows());
			this.differencesView.goToPage(0);

			// multi match view
			this.multiMatchView.setDocumentPairs(resultsSettings.getDocumentPairs());

			// reveal results tabs
			this.stackLayout.topControl = this.resultsTabs;
			// Each showResults call adds another resize listener. Label widths are recomputed on a
			// resize only while the differences view reports that it is not laid out.
			this.addListener(SWT.Resize, event -> {
				if (!WidgetUtils.isLaidOut(this.differencesView)) {
					this.differencesView.updateLabelWidths();
				}
			});

			// On Linux the tabs are packed, redrawn and laid out in a later UI pass; other
			// platforms lay out the whole tab at once.
			if (Platform.isLinux()) {
				this.resultsTabs.pack();
				this.resultsTabs.getParent().redraw();
				this.resultsTabs.getDisplay().asyncExec(() -> this.resultsTabs.getParent().layout(true, true));
			} else {
				this.layout(true, true);
			}

			if (!WidgetUtils.isLaidOut(this.differencesView)) {
				this.differencesView.updateLabelWidths();
			}
		});
	}

	/**
	 * Gets the source connection.
	 *
	 * @return The connection for the source collection.
	 */
	public Connection2 getSourceConnection() {
		return this.sourceConnection;
	}

	/**
	 * Gets the target connection.
	 *
	 * @return The connection for the target collection.
	 */
	public Connection2 getTargetConnection() {
		return this.targetConnection;
	}

	/**
	 * Gets the configuration used in running this comparison.
	 *
	 * @return A config used in running this comparison.
	 */
	public ComparisonConfig getComparisonConfig() {
		return this.comparisonConfig;
	}

	@Override
	public void resetFocusArea() {
		this.focusArea = FocusArea.TOP_LEVEL_TAB;
	}

	@Override
	public boolean moveFocusBackward() {
		// A disposed tab returns false, handing the focus move back to the caller.
		if (this.isDisposed()) {
			return false;
		}

		// At the top level, false lets the enclosing tabs take the move. In the results tabs it
		// traverses a page, and any other area just returns true.
		if (this.focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		} else if (this.focusArea == FocusArea.RESULTS_TAB) {
			this.resultsTabs.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		return true;
	}

	@Override
	public boolean moveFocusForward() {
		if (this.isDisposed()) {
			return false;
		}

		if (this.focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		} else if (this.focusArea == FocusArea.RESULTS_TAB) {
			this.resultsTabs.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		return true;
	}

	private static final String TAB_TYPE = "CompareResultsTab";

	/**
	 * Captures a copy of the tab's state.
	 *
	 * @return a copy of the tab's state in a reloadable format.
	 */
	public final CompareResultsState saveState() {
		// Entries are written only when non-null. CompareResultsState reports 3 as its current
		// version, and the version-3 branch of configFromState reads "comparisonConfigData" with
		// fromMap.
		CompareResultsState acc = new CompareResultsState();

		if (this.configName != null) {
			acc.put("configName", this.configName);
		}
		if (this.comparisonConfig != null) {
			acc.put("comparisonConfigData", this.comparisonConfig.toMap());
		}

		this.saveTabState(acc);
		// Connection ids are stored as UUID strings, which resolveConnection and the version-2
		// branch parse back.
		this.saveConnectionIds(acc);
		return acc;
	}

	@Override
	public BaseTabDescriptor captureState() {
		return saveState();
	}

	/**
	 * The state version chooses the reader. Version 1 stores the config object itself under its
	 * own key, version 2 needs both connection id strings, and version 3 needs only the map. Any
	 * other version throws; for example, 4 gives "State version 4 is not supported.".
	 */
	private static ComparisonConfig configFromState(CompareResultsState acc) {
		if (acc.getVersion() == 1) {
			return (ComparisonConfig) acc.get("comparisionConfigData");
		} else if (acc.getVersion() == 2) {
			return ComparisonConfig.fromVersionedMap(
				(Map<String, Object>) acc.get("comparisonConfigData"),
				UUID.fromString((String) acc.get("sourceConnectionId")),
				UUID.fromString((String) acc.get("targetConnectionId"))
			);
		} else if (acc.getVersion() == 3) {
			return ComparisonConfig.fromMap(
				(Map<String, Object>) acc.get("comparisonConfigData")
			);
		} else {
			throw new IllegalArgumentException("State version " + acc.getVersion() + " is not supported.");
		}
	}

	/**
	 * A connection that failed to resolve on restore is null, so its id is left out and the next
	 * restore finds no id either.
	 */
	private void saveConnectionIds(BaseTabDescriptor acc) {
		if (this.sourceConnection != null) {
			acc.put("sourceConnectionId", this.sourceConnection.getId().toString());
		}

		if (this.targetConnection != null) {
			acc.put("targetConnectionId", this.targetConnection.getId().toString());
		}
	}

	/**
	 * A missing key or an id with no matching connection disables the content and returns null. A
	 * stored string that is not a UUID makes UUID.fromString throw IllegalArgumentException.
	 */
	private Connection2 resolveConnection(BaseTabDescriptor acc, String fieldName) {
		String storedId = (String) acc.get(fieldName);
		UUID connectinId = storedId == null ? null : UUID.fromString(storedId);
		Connection2 connection = connectinId == null ? null : AppWindow.getInstance().getConnectionApp().findConnection(connectinId);
		if (connection != null) {
			return connection;
		} else {
			this.disableContent();
			return null;
		}
	}
}
