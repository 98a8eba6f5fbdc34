/*
 * Tab page that runs explain for a query and shows the resulting plan diagram. runExplain starts
 * an asynchronous request through the docs view controller; its callback runs on the display
 * thread, converts the result with toPlan, logs usage, drops stale results by comparing handles
 * and then stores the plan in the Step viewer. Widgets are built lazily by refreshLayout on first
 * use, and in query profiler mode the header holds a notice label in place of the toolbar. After a
 * query planner run, a one-time dialog points the user to the full explain button.
 */
package t3.utils.explain.diagram2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.TaskHandle;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.PagedQuery;
import t3.utils.analytics.UsageTracker;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.dialogs.style.ArrayValue;
import t3.utils.explain.CopyFormat;
import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ui.ExplainContext;
import t3.utils.processing.ProcessedItem;
import org.bson.Document;
import t3.utils.explain.ResultProcessor;
import t3.utils.swt.ByteLengthWeigher;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class ExplainTabPanel extends Composite
{
	private final DocsViewControllerMongo dataManagerHandle;

	PagedQuery     explainSource           = null; // query being explained; results of older queries are ignored
	private TaskHandle  pendingRequest          = null; // current running explain
	private CopyFormat currentPlan           = null; // plan being shown
	private Step viewer                 = null; // rendering of the plan

	private ToolBar  toolBar;
	private ToolItem runFullButton;
	private ToolItem viewJsonButton;

	private Composite planPane = null; // plan pane ("cancel" button for the last request)

	/**
	 * Chooses the header layout; in QUERY_PROFILER mode the notice bar is built, and toolBar,
	 * runFullButton and viewJsonButton stay null.
	 */
	private ExplainContext mode;
	private Composite headerBar;
	private Label infoIcon;

	private Label infoLabel;

	private Composite viewerHolder;
	
	/**
	 * Set when a query planner notice is owed and cleared only after the dialog has been shown.
	 */
	private boolean pendingQueryPlannerNotice = false;

	public ExplainTabPanel(Composite parent, ExplainContext mode)
	{
		super(parent, SWT.NONE);
		dataManagerHandle = AppWindow.getInstance().getConnectionApp().getDocsView();
		// Throws unless some ancestor is a CTabFolder, so the panel must be created inside a tab.
		addTabListeners();
		setupLayout();
		// Nothing earlier in the constructor reads mode; widgets that depend on it are created
		// later by refreshLayout.
		this.mode = mode;
	}

	final void refreshLayout()
	{
		// Built once: a header that exists means the layout stands.
		if (WidgetUtils.isUsable(this.headerBar))
			return;
		// Redraw stays off while children are replaced so the tab does not paint half-built
		// states; finally turns it back on even if building fails.
		this.setRedraw(false);
		try {
			// Disposes any existing children first, so a rebuild never duplicates widgets.
			WidgetUtils.disposeChildren(this);
			createHeader();
			createViewer();
			createPlanPane();
			hidePlanPane();
			layout();
		} finally {
			this.setRedraw(true);
		}
	}

	public CTabFolder findTabFolder()
	{
		// Walks up the parent chain; returns null when no ancestor is a tab folder.
		for (var c = getParent(); c != null; c = c.getParent())
			if (c instanceof CTabFolder)
				return (CTabFolder) c;
		return null;
	}

	private boolean isSelectedTab()
	{
		// True only when this panel is the control of the folder's selected tab.
		return findTabFolder().getSelection().getControl() == this;
	}

	private void addTabListeners()
	{
		var folder = findTabFolder();
		if (folder == null)
			throw new IllegalArgumentException("this widget is supposed to be placed on a tab");
		var listener = new Command(this);
		folder.addSelectionListener(listener);
		// Removes the listener when the panel is disposed, so the folder stops calling into a
		// disposed panel.
		this.addDisposeListener(e -> folder.removeSelectionListener(listener));
	}

	private void setupLayout()
	{
		this.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 1).setGrabExcessSpace(true, true).build());
		this.setLayout(LayoutBuilder.create().build());
	}

	/**
	 * Shows the cancel pane and greys out both toolbar buttons while a request runs.
	 */
	private void disableActions()
	{
		showPlanPane();
		this.runFullButton.setEnabled(false);
		this.viewJsonButton.setEnabled(false);
	}

	public void showPlan(CopyFormat plan)
	{
		// Without the licensed feature the call returns and the view stays as it was.
		if (!LicenseChecker.isAllowed(this.getShell(), LicenseFeature.VISUAL_EXPLAIN)) {
			return;
		}
		refreshLayout();
		storePlan(plan);
	}

	private void updateButtons(CopyFormat result)
	{
		this.hidePlanPane();
		// Enabled while either the new result or the plan already shown exists; after a failed
		// rerun, result is null but currentPlan is set, so actions stay on for the earlier plan.
		var enable = !(result == null && currentPlan == null);
		this.runFullButton.setEnabled(enable);
		this.viewJsonButton.setEnabled(enable);
	}

	public void offerFullExplain()
	{
		// No full explain notice in profiler mode.
		if (this.mode == ExplainContext.QUERY_PROFILER) {
			return;
		}

		// no notice for aggregation queries
		pendingQueryPlannerNotice = !(this.explainSource instanceof AggregateQuery);
		showFullExplainNotice();
	}

	final void showFullExplainNotice()
	{
		// Shown only while this tab is selected; otherwise the flag stays set for a later call.
		if (this.pendingQueryPlannerNotice && isSelectedTab()) {
			// syncExec runs the dialog on the UI thread and waits for it to close.
			this.getDisplay().syncExec(this::showQueryPlannerDialog);
		}	
	}
	
	private void showQueryPlannerDialog()
	{
		MessageDialogs.showMessage(this.getShell(), "Explain query",
				"The explain diagram is currently in \"query planner\" mode, without runtime statistics.\n\n"
						+ "To run the full explanation of the query, click the light bulb icon in the toolbar"
						+ " of the \"Explain\" tab.",
				SWT.ICON_INFORMATION,
				"explain_run_full", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
		// Cleared after the dialog closes, so the notice appears once per pending flag.
		pendingQueryPlannerNotice = false;
	}

	private void createPlanPane()
	{
		// The pane receives cancelRequest as its callback, which stops the running request.
		this.planPane = new ByteLengthWeigher(this, SWT.NONE, true, false, this::cancelRequest);
		this.planPane.setLayoutData(GridDataBuilder.create().setSpan(1, 1).setAlignment(SWT.FILL, SWT.BOTTOM).build());
	}

	private void showPlanPane()
	{
		planPane.setVisible(true);
	}

	private void hidePlanPane()
	{
		planPane.setVisible(false);
	}

	private void createHeader()
	{
		this.headerBar = new Composite(this, SWT.NONE);
		this.headerBar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());

		this.headerBar.addPaintListener(
				e -> WidgetUtils.paintBorder(e.gc, this.headerBar, false, true, false, false));
		
		// Profiler header: info icon and label in two columns on the info background, ready for
		// showNotice to fill.
		if(mode==ExplainContext.QUERY_PROFILER) {
			headerBar.setLayout(LayoutBuilder.create().setColumns(2).setSpacing(5, -1).setMargins(5, 5, 5, 6).build());
			headerBar.setBackground(ArrayValue.INFO.getBackgroundColor());
			infoIcon = new Label(headerBar, SWT.NONE);
			infoIcon.setImage(IconRegistry2.getIcon(IconKey.Info));
			infoIcon.setBackground(ArrayValue.INFO.getBackgroundColor());
			infoLabel = new Label(headerBar, SWT.NONE);
			infoLabel.setText("");
			infoLabel.setBackground(ArrayValue.INFO.getBackgroundColor());
		}else {
			headerBar.setLayout(LayoutBuilder.create().setMargins(5, 5, 5, 6).build());
			this.toolBar = (ToolBar) WidgetFactory2.factory.createToolBar(headerBar);
			this.toolBar
					.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
			
			this.runFullButton = new ToolItem(toolBar, SWT.PUSH);
			runFullButton.setImage(IconRegistry2.getIcon(IconKey.ExplainFull));
			// Disabled until a request finishes; updateButtons enables it.
			runFullButton.setEnabled(false);
			runFullButton.setText("Run full explain");
			runFullButton.setToolTipText("Run full explain");
			runFullButton.addSelectionListener(new DocumentValue(this));
			
			this.viewJsonButton = new ToolItem(toolBar, SWT.PUSH);
			viewJsonButton.setImage(IconRegistry2.getIcon(IconKey.DocumentView));
			viewJsonButton.setText("View JSON");
			viewJsonButton.setToolTipText("View original JSON document");
			viewJsonButton.setEnabled(false);
			viewJsonButton.addSelectionListener(new ViewJsonListener(this));
		}
	}

	private void createViewer()
	{
		this.viewerHolder = new Composite(this, SWT.NONE);
		viewerHolder.setLayoutData(
				GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 1).setGrabExcessSpace(true, true).build());
		viewerHolder.setLayout(LayoutBuilder.create().build());
		// The Step builds its view inside viewerHolder and disposes it together with that
		// composite.
		this.viewer = new Step(viewerHolder);
	}

	public void hideViewer() {
		// Does nothing when the holder was never built or is already disposed.
		if(WidgetUtils.isUsable(viewerHolder)) {
			viewerHolder.setVisible(false);
			// Lays out the parent and all its descendants after the visibility change.
			viewerHolder.getParent().layout(true,true);
		}
	}
	
	/**
	 * Uses infoLabel and infoIcon, which exist only in QUERY_PROFILER mode. The warning background
	 * selects the warning icon; any other colour gets the info icon.
	 */
	public void showNotice(String message, Color color) {
		viewerHolder.setVisible(true);
		viewerHolder.getParent().layout(true,true);
		headerBar.setBackground(color);
		infoLabel.setBackground(color);
		infoIcon.setBackground(color);
		if(ArrayValue.WARNING.getBackgroundColor().equals(color)) {
			infoIcon.setImage(IconRegistry2.getIcon(IconKey.WarningYellowBackground));
		}else {
			infoIcon.setImage(IconRegistry2.getIcon(IconKey.InfoBlueBackground));
		}
		infoLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		infoLabel.setText(message);
		headerBar.layout(true,true);
	}
	
	protected void showJsonDialog()
	{
		if (!LicenseChecker.isAllowed(this.getShell(), LicenseFeature.VISUAL_EXPLAIN)) {
			return;
		}
		// Nothing opens while no plan is shown.
		if (currentPlan != null) {
			WidgetUtils.showDocumentDialog(getShell(), currentPlan.getDocument());
		}
	}

	public void runExplain(PagedQuery query, ResultProcessor resultProcessor)
	{
		if (!LicenseChecker.isAllowed(this.getShell(), LicenseFeature.VISUAL_EXPLAIN)) {
			return;
		}
		refreshLayout();
		// Any running request is cancelled before explainSource is replaced, so its late callback
		// fails the handle check.
		cancelRequest();
		this.explainSource = query;
		startExplain(resultProcessor);
	}

	private void startExplain(ResultProcessor resultProcessor)
	{
		disableActions();
		var cmd = this.explainSource;
		// One-element array lets the callback read the handle assigned after runQueryWithHandler
		// returns; the callback runs later through asyncExec, by which time the slot is filled.
		TaskHandle[] request = { null };

		// valueOf by name maps this enum onto the processing enum; a name missing there would
		// throw IllegalArgumentException.
		pendingRequest = request[0] = dataManagerHandle.runQueryWithHandler(cmd,
		    t3.utils.processing.ResultProcessor.valueOf(resultProcessor.name()), getShell().getDisplay()::asyncExec,
		    (Object item, Object failure) -> {
					var err = (Throwable) failure;
					// Conversion and usage logging happen before the disposal and staleness
					// checks, so every finished request is logged, even one whose result is
					// dropped.
					var res = item == null ? null : toPlan((ProcessedItem) item);
					if (err == null)
						UsageTracker.INSTANCE.logExplainExecuted(resultProcessor);
					else
						UsageTracker.INSTANCE.logExplainFailed(resultProcessor);

		        if (this.isDisposed()) return;
		        // Identity check drops the result of a request that was cancelled or that a newer
		        // runExplain has replaced.
		        if (request[0] != pendingRequest) return;

		        // Buttons are restored before the error branch, so a failed run still re-enables
		        // actions for an earlier plan.
		        updateButtons(res);
		        if (err != null) {
		            // A failure whose cause is an InterruptedException gets no error dialog.
		            if (!(err.getCause() instanceof InterruptedException)) {
		                MessageDialogs.showError(this.getShell(), "Explain failed", 
		                        "Failed to determine query execution plan", err);
		            }
		            return;
		        }

		        storePlan(res);
		        // Only a query planner result offers the full explain notice.
		        if (resultProcessor == ResultProcessor.QUERY_PLANNER)
		            offerFullExplain();
					});
	}

	/**
	 * The plan of an explain result; the byte estimates read the collection statistics of the
	 * query's connection.
	 */
	private CopyFormat toPlan(ProcessedItem item)
	{
		Document document = item.getPlan();
		// Each result gets a fresh ExplainEntry, so namespace and nesting state start empty.
		return CopyFormat.parse(document, new ExplainEntry(document, explainSource.getConnection().getStats()));
	}

	private void cancelRequest()
	{
		// No-op when no request is pending.
		if (pendingRequest == null) {
			return;
		}

		this.dataManagerHandle.isTaskDone(pendingRequest);
		// Resets buttons and hides the pane; clearing pendingRequest makes the cancelled request's
		// callback fail the handle check.
		updateButtons(null);
		pendingRequest = null;
	}

	private void storePlan(CopyFormat result)
	{
		// Kept for the JSON dialog and handed to the viewer, which rebuilds the diagram.
		currentPlan = result;
		viewer.setPlan(result);
	}

}
