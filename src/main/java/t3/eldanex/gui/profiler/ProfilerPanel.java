package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.eldanex.gui.profiler.model.ProfilerError;
import t3.eldanex.gui.profiler.model.ProfilingException;
import t3.eldanex.gui.profiler.model.ProfilingStatus;
import t3.eldanex.gui.queryprofiler.ByteFlags;
import t3.eldanex.gui.queryprofiler.QueryProfilerUtils;
import t3.utils.NamedThread;
import t3.utils.explain.view.ExplainPlanPanel;
import t3.utils.gui.dialogs.styles.ProfilerModel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The query profiler of one database: switches profiling on or off, explains the state in an
 * info box, lists the slow operations the server recorded and opens the explain plan of one.
 * Server calls run on their own thread; the controls stay locked while one runs.
 */
public class ProfilerPanel extends Composite {

	/** The profile filter set when profiling is switched on: operations slower than 100 ms. */
	private static final Document SLOW_OPERATIONS = new Document("millis", new Document("$gt", 100));

	final Connection2 connection;
	final String database;
	final ProfilingService service = new ProfilingService();

	Button onButton;
	Button offButton;
	Combo durationCombo;
	Combo collectionCombo;
	/** Set when the user switched profiling on, so the results are read once it is on. */
	boolean profilingRequested;
	/** The results view; it tells whether a read runs. */
	ProfilerResultsView taskRunner;

	private final ProfilerInfoPanel infoPanel;
	private final HoverLabel refreshLabel;
	private final CTabFolder tabs;
	/** What the user may do here, from ByteFlags; read on load. */
	private byte permissions = ByteFlags.BIT_SIX;
	private boolean enabled;

	private ProfilerPanel(Composite parent, Connection2 connection, String database) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.database = database;
		setLayout(LayoutBuilder.create().build());

		Composite bar = new Composite(this, SWT.NONE);
		bar.setLayout(LayoutBuilder.create().columns(4).margins(0, 0).build());
		bar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
		new Label(bar, SWT.NONE).setText("Profiling:");
		onButton = new Button(bar, SWT.RADIO);
		onButton.setText("On");
		onButton.addSelectionListener(new ProfilingToggleListener(this));
		offButton = new Button(bar, SWT.RADIO);
		offButton.setText("Off");
		offButton.addListener(SWT.Selection, e -> {
			if (offButton.getSelection())
				stopProfiling();
		});
		refreshLabel = new HoverLabel(bar, "Refresh");
		refreshLabel.addListener(SWT.MouseUp, e -> load());

		infoPanel = new ProfilerInfoPanel(this, ProfilerModel.INFO);
		infoPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

		tabs = new CTabFolder(this, SWT.BORDER);
		tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabs.addSelectionListener(new ExplainPlanTabListener(this));
		ProfileResultsTab results = new ProfileResultsTab(this, tabs, connection, this::showResultsError);
		results.database = database;
		results.createControls();
		taskRunner = results;
		CTabItem resultsItem = new CTabItem(tabs, SWT.NONE);
		resultsItem.setText("Slow operations");
		resultsItem.setControl(results);
		tabs.setSelection(resultsItem);
		setControlsEnabled(false);
	}

	/**
	 * Creates the panel of the database in a tab of the folder and names the tab.
	 */
	public static ProfilerPanel create(ClientHandle clientHandle, Connection2 connection, String database,
			AppTabItem tabItem) {
		ProfilerPanel panel = new ProfilerPanel(clientHandle, connection, database);
		tabItem.setText(ProfilerTab.title(database));
		tabItem.setTabKey(ProfilerTab.key(connection.getDisplayName(), database));
		return panel;
	}

	/**
	 * Reads the profiling state, the user's permissions and the collections of the database,
	 * then shows them and, when profiling is on, the slow operations.
	 */
	public void load() {
		QueryProfilerUtils.logConnectionType(connection);
		setControlsEnabled(false);
		setRefreshEnabled(false);
		runInBackground(() -> {
			byte flags = service.getPermissionFlags(connection, database);
			List<String> names = connection.getDatabase(database).listCollectionNames().into(new ArrayList<>());
			ProfilingStatus status = service.getProfilingStatus(connection, database);
			return new Object[] { flags, names, status };
		}, result -> {
			permissions = (Byte) result[0];
			QueryProfilerUtils.logProfilerPermission(permissions);
			@SuppressWarnings("unchecked")
			List<String> names = (List<String>) result[1];
			names.removeIf(n -> n.startsWith("system."));
			taskRunner.collections = names;
			String chosen = collectionCombo.getText();
			collectionCombo.removeAll();
			collectionCombo.add("All collections");
			names.forEach(collectionCombo::add);
			int index = collectionCombo.indexOf(chosen);
			collectionCombo.select(Math.max(index, 0));
			taskRunner.collection = collectionCombo.getText();
			showStatus((ProfilingStatus) result[2]);
		});
	}

	/** Switches profiling on; the results are read once the server confirms it. */
	void startProfiling() {
		runInBackground(() -> service.setProfilingLevel(connection, database, SLOW_OPERATIONS, true), status -> {
			showStatus(status);
		});
	}

	private void stopProfiling() {
		onButton.setSelection(false);
		setControlsEnabled(false);
		runInBackground(() -> service.setProfilingLevel(connection, database, SLOW_OPERATIONS, false),
				this::showStatus);
	}

	private void showStatus(ProfilingStatus status) {
		enabled = status.isEnabled();
		onButton.setSelection(enabled);
		offButton.setSelection(!enabled);
		StyledString message = service.describeStatus(status);
		if (message == null) {
			infoPanel.hide();
		} else {
			infoPanel.setModel(ProfilerError.OFF.getModel());
			infoPanel.setMessage(message);
			infoPanel.show();
		}
		setControlsEnabled(true);
		setRefreshEnabled(true);
		if (enabled || profilingRequested) {
			profilingRequested = false;
			taskRunner.loadPage(0, taskRunner.pageSize);
		}
	}

	/** Shows an error of the profiler in the info box; a refusal of the server also locks the switch. */
	private void showError(Throwable error) {
		Throwable cause = error.getCause() != null && !(error instanceof ProfilingException) ? error.getCause() : error;
		if (cause instanceof ProfilingException) {
			ProfilerError kind = ((ProfilingException) cause).getError();
			infoPanel.setModel(kind.getModel());
			infoPanel.setMessage(kind.getStyledFullMessage());
			if (kind == ProfilerError.UNSUPPORTED || kind == ProfilerError.NO_PERMISSION)
				permissions = ByteFlags.BIT_ONE;
		} else {
			showResultsError("The profiler failed", cause);
			return;
		}
		infoPanel.show();
		setControlsEnabled(true);
		setRefreshEnabled(true);
	}

	private void showResultsError(String message, Throwable error) {
		infoPanel.setModel(ProfilerModel.ERROR);
		infoPanel.setMessage(new StyledString(message + ": " + error.getMessage()));
		infoPanel.show();
		setControlsEnabled(true);
		setRefreshEnabled(true);
	}

	/**
	 * Enables the controls; the switch only for users who may change the profiling level. The
	 * refresh link follows, and setRefreshEnabled may lock it on its own after a failed read.
	 */
	void setControlsEnabled(boolean enable) {
		if (isDisposed())
			return;
		boolean mayChange = ByteFlags.isBitFour(permissions) || ByteFlags.isBitSix(permissions);
		onButton.setEnabled(enable && mayChange);
		offButton.setEnabled(enable && mayChange);
		refreshLabel.setEnabled(enable);
		if (durationCombo != null) {
			durationCombo.setEnabled(enable);
			collectionCombo.setEnabled(enable);
		}
	}

	void setRefreshEnabled(boolean enable) {
		if (!refreshLabel.isDisposed())
			refreshLabel.setEnabled(enable);
	}

	/** Opens the explain plan of a group of slow operations in a tab of its own. */
	void openField(DocumentField field) {
		Document explain = QueryProfilerUtils.buildExplainDocument(database, field);
		CTabItem item = new CTabItem(tabs, SWT.CLOSE);
		Object ns = field.getFieldValue("ns");
		item.setText("Explain plan" + (ns == null ? "" : ": " + ns));
		item.setControl(new ExplainPlanPanel(tabs, explain));
		tabs.setSelection(item);
	}

	/**
	 * Runs the work on a thread of its own and hands its result to the UI thread; disposing the
	 * panel stops a run still going, and a failure is shown in the info box.
	 */
	private <T> void runInBackground(Supplier<T> work, Consumer<T> done) {
		CompletableFuture<T> future = new CompletableFuture<>();
		NamedThread worker = new NamedThread(() -> {
			try {
				future.complete(work.get());
			} catch (Throwable t) {
				future.completeExceptionally(t);
			}
		}, "profiler " + database);
		ProfileTask task = new ProfileTask(future, worker);
		addDisposeListener(new DisposeCanceller(this, task));
		future.whenComplete((result, error) -> WidgetUtils.asyncExec(this, () -> {
			if (error != null) {
				Logger.warn(error, "profiler of {} failed", database);
				showError(error);
			} else {
				done.accept(result);
			}
		}));
		worker.start();
	}
}
