/*
 * Builds and drives the application sidebar. A narrow left column holds the tab buttons (Open
 * connections, My resources, Operations and collapse), and beside it a vertical SashForm has the
 * connection tree in its top pane and a container stacking the My resources and Operations
 * sections in its bottom pane. showOnlySection makes one section the only visible one and restores
 * that section's saved weights, while maximizeSection hides a section and hands the whole splitter
 * to the tree. Collapsing hides the splitter, and a tab click then opens that content in a
 * SidePanelWindow beside the column. The overridden redraw re-colours the tabs and lays everything
 * out again, and the state-changing methods end by calling it. Operations can also move into a
 * document tab, which operationsPoppedOut tracks.
 */
package t3.eldanex.gui.dialogs;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Sash;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseMenuOwner;
import t3.eldanex.gui.MainController;
import t3.utils.FeatureFlags;
import t3.utils.Platform;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.k.sharing.TeamSharingApi;
import t3.utils.d.a.TreeView;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressTask;
import t3.utils.progress.ui.ProgressViewer;
import t3.utils.properties.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import org.eclipse.swt.custom.SashForm;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

public class NavigatorHost extends Composite {

	private AppWindow appWindow;
	/**
	 * True while the splitter is hidden. Tab clicks then open side panel windows, and the paint
	 * listeners of the split container, header panel and collapse button draw their borders from
	 * it.
	 */
	private boolean sidebarCollapsed;
	private Composite splitContainer;
	private SashForm splitter;
	/**
	 * The splitter's divider, found and cached by onSplitterResize so that its mouse-up listener
	 * is added only once.
	 */
	private Sash sash;
	private Composite headerPanel;
	/**
	 * Set in initConnectionsPanel from DatabaseMenuOwner.getOrCreate. The getters named after the
	 * tree, menus or controller all return this same object.
	 */
	DatabaseMenuOwner connectionsView = null;
	private Composite connectionsPanel;
	private Composite sectionContainer;
	private Composite quickLinksPanel;
	private MyResourcesPane resourcesSection;
	private OperationsPane operationsSection;
	private SectionHeader openConnectionsButton;
	private SectionHeader operationsButton;
	private SectionHeader resourcesButton;
	private ToolbarTab collapseButton;
	/** True while the operations are shown in a document tab of their own instead of the sidebar. */
	private boolean operationsPoppedOut;

	public NavigatorHost(Composite parent, AppWindow appWindow) {

		super(parent, SWT.NONE);
		this.appWindow = appWindow;
		setLayout(LayoutBuilder.create().margins(8, 2, 8, 5).build());
		setLayoutData(GridDataBuilder.createDefault().align(4, 4).grab(true, true).build());
		// The split container must exist first because the tab column is its first grid column;
		// the splitter created later becomes its second.
		createSplitContainer();
		Composite toggleButton = createToggleButton();
		createHeaderPanel(toggleButton);

		// The tab counts as highlighted while the connections panel exists and is visible.
		openConnectionsButton =
			new SidebarTab(
				headerPanel,
				"Open connections",
				() -> !WidgetUtils.isNullOrDisposed(connectionsPanel) && connectionsPanel.isVisible(),
				() -> {
					// The action runs only while the sidebar is collapsed, and then the tree opens
					// in a side panel window anchored at the tab column's bounds. When the sidebar
					// is expanded, the tree is always in the splitter, so the action does nothing.
					if (sidebarCollapsed) {
						// The callback given last clears this tab's forced highlight. The margin
						// passed is this composite's bottom margin, whereas the two section tabs
						// pass the split container's.
						new SidePanelWindow(
							AppWindow.getShell(),
							AppWindow.getInstance().getTreeWrapper().getTree(),
							toggleButton.getBounds(),
							((GridLayout)getLayout()).marginBottom,
							() -> openConnectionsButton.setForceHighlight(false)).open();
					}
				});

		createQuickLinksPanel(toggleButton);
		resourcesButton = new SidebarTab(
			quickLinksPanel,
			"My resources",
			() -> resourcesSection != null && resourcesSection.isVisible(),
			() -> {
				// When collapsed, the section's content area is shown in a side panel window. When
				// expanded, showSection switches between the section alone and the tree filling
				// the splitter.
				if (sidebarCollapsed) {
					new SidePanelWindow(
						AppWindow.getShell(),
						resourcesSection.getContentArea(),
						toggleButton.getBounds(),
						((GridLayout)splitContainer.getLayout()).marginBottom,
						() -> resourcesButton.setForceHighlight(false)).open();
				} else {
					showSection(resourcesSection);
				}
			});

		// Behaves like the My resources tab, but for the operations section.
		operationsButton = new SidebarTab(
			quickLinksPanel,
			"Operations",
			() -> operationsSection != null && operationsSection.isVisible(),
			() -> {
				if (sidebarCollapsed) {
					new SidePanelWindow(
						AppWindow.getShell(),
						operationsSection.getContentArea(),
						toggleButton.getBounds(),
						((GridLayout)splitContainer.getLayout()).marginBottom,
						() -> operationsButton.setForceHighlight(false)).open();
				} else {
					showSection(operationsSection);
				}
			});

		createCollapseButton(toggleButton);
		toggleButton.setBackground(ThemeColors.getDefaultBackground());
		// The connections panel created next is the splitter's first (top) child and the section
		// container its second, so every two-element weights array reads as [tree, sections].
		splitter = new SashForm(splitContainer, SWT.NONE);
		splitter.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		splitter.setOrientation(SWT.VERTICAL);
		initConnectionsPanel(appWindow);
		sectionContainer = new Composite(splitter, SWT.NONE);
		sectionContainer.setLayout(LayoutBuilder.create().build());
		sectionContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		splitContainer.layout(true, true);
		// At startup, My resources is built and then put away, leaving the tree maximized.
		if (resourcesButton != null) {
			createResourcesSection();
			// maximizeSection may change this setting, so it is restored afterwards
			boolean autoHide = AppSettings.getInstance().isAutoHide();
			maximizeSection(resourcesSection);
			AppSettings.getInstance().setAutoHide(autoHide);
		}
		// Operations is added and then put away in the same way, because showOperationsSection
		// calls maximizeSection.
		if (operationsButton != null) {
			addOperationsSection();
			showOperationsSection();
		}
		// Each resize of the section area enforces a minimum section height and records the
		// weights for the visible section.
		sectionContainer.addListener(SWT.Resize, this::onSplitterResize);
		connectionsView.getViewer().refresh();
		sectionContainer.redraw();
		// Applies the team-sharing and auto-hide rules for a normal start, not a reload.
		updateSectionVisibility(false);
	}

	/**
	 * Needs resourcesSection to exist; markLoginStateResolved checks this before calling.
	 */
	public void refreshResources() {
		resourcesSection.refresh();
	}

	/**
	 * The one button toggles both ways, and expandSidebar and collapseSidebar swap its icon and
	 * tooltip.
	 */
	private void createCollapseButton(Composite parent) {

		collapseButton =
			new ToolbarTab(
				parent,
				IconRegistry.getIcon(IconKey.PrevPage),
				"Collapse sidebar",
				() -> {
					if (sidebarCollapsed) {
						expandSidebar();
					} else {
						collapseSidebar();
					}
				});

		// sidebarCollapsed is passed into the border drawing, so the border follows the collapse
		// state at each paint.
		collapseButton.addPaintListener(
			e -> {
				WidgetUtils.drawBorder(
					e.gc,
					collapseButton,
					Theme.getColor(
						"smooth-border",
						Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
					false,
					sidebarCollapsed,
					false,
					true);
			});
	}

	/**
	 * Builds the top pane of the splitter. It must run after the splitter exists and before the
	 * section container, so that the tree is the first child.
	 */
	private void initConnectionsPanel(AppWindow appWindow) {

		connectionsPanel = new Composite(splitter, SWT.NONE);
		connectionsPanel.setLayout(
			LayoutBuilder.create().
				margins(0, 0, Platform.isMac() ? 0 : 7, 0).
				build());
		connectionsPanel.setLayoutData(
			GridDataBuilder.create().
				align(4, 4).
				grab(true, true).build());
		DatabaseMenuOwner previousView = connectionsView;
		connectionsView = DatabaseMenuOwner.getOrCreate(connectionsPanel, appWindow);
		connectionsView.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).build());
		// Each resize of the tree asks the whole window to refresh its layout.
		connectionsView.getTree().addListener(SWT.Resize, e -> appWindow.refreshLayout());
	}

	/**
	 * Holds only SectionHeader children, because refreshHeaders casts every child to that type.
	 */
	private void createQuickLinksPanel(Composite parent) {

		quickLinksPanel = new Composite(parent, SWT.NONE);
		quickLinksPanel.setLayout(LayoutBuilder.create().spacing(0, 0).build());
		quickLinksPanel.setLayoutData(GridDataBuilder.create().build());
		quickLinksPanel.addPaintListener(
			e -> {
				WidgetUtils.drawBorder(
					e.gc,
					quickLinksPanel,
					Theme.getColor(
						"smooth-border",
						Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
					false,
					false,
					false,
					true);
			});
	}

	/**
	 * Holds the Open connections tab. SectionHeader's paint listener compares its parent against
	 * this panel to choose its border.
	 */
	private void createHeaderPanel(Composite parent) {
		headerPanel = new Composite(parent, SWT.NONE);
		headerPanel.setLayout(LayoutBuilder.create().build());
		headerPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		headerPanel.addPaintListener(
			e -> {
				if (!sidebarCollapsed) {
					WidgetUtils.drawBorder(
						e.gc,
						headerPanel,
						Theme.getColor(
							"smooth-border",
							Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
						false,
						false,
						false,
						true);
				}
			});
	}

	private Composite createToggleButton() {
		Composite toggleButton = new Composite(splitContainer, SWT.NONE);
		toggleButton.setLayout(LayoutBuilder.create().spacing(0, 0).margins(1, 0, 1, 1).build());
		// Fixed width of 36 on Linux and 28 elsewhere, and it grabs only vertical space. A height
		// hint of -1 (SWT.DEFAULT) leaves the height to the layout.
		toggleButton.setLayoutData(GridDataBuilder.create().grab(false, true).hint(Platform.isLinux() ? 36 : 28, -1).build());
		return toggleButton;
	}

	private void createSplitContainer() {

		splitContainer = new Composite(this, SWT.NONE);
		// Two columns, the tab column and then the splitter, with zero spacing to keep them flush.
		splitContainer.setLayout(LayoutBuilder.create().marginSize(1, 1).spacing(0, 0).numColumns(2).build());
		splitContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		splitContainer.addPaintListener(
			e -> {
				if (!sidebarCollapsed) {
					WidgetUtils.drawBorder(
						e.gc,
						splitContainer,
						Theme.getColor(
							"smooth-border",
							Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
						true,
						true,
						false,
						true);
				}
			});
	}

	/**
	 * Rebuilds My resources if it was never built or has been disposed, then applies one of these
	 * cases. After a reload with team sharing off, a visible My resources is put away so the tree
	 * fills the splitter. After a reload with team sharing on, My resources is shown alone. On a
	 * normal call, it is shown alone only when team sharing and auto-hide are both on. Any other
	 * combination leaves the layout unchanged.
	 */
	public void updateSectionVisibility(boolean algorithmJustCompleted) {
		boolean isTeamMapFeatureEnabled = FeatureFlags.TEAM_SHARING.isEnabled();
		resourcesButton.setVisible(true);
		if (WidgetUtils.isNullOrDisposed(resourcesSection)) {
			createResourcesSection();
		} else if (algorithmJustCompleted) {
			// the workspace was reloaded (sign-in, licence): the kept pane reads its content again
			resourcesSection.refresh();
		}
		// createResourcesSection can return without building the pane because of its guard, hence
		// this second check.
		if (WidgetUtils.isNullOrDisposed(resourcesSection)) {
			return;
		}
		boolean resourcesVisible = resourcesSection.getVisible();
		if (algorithmJustCompleted) {
			if (resourcesVisible && !isTeamMapFeatureEnabled) {
				maximizeSection(resourcesSection);
			} else if (isTeamMapFeatureEnabled) {
				showOnlySection(resourcesSection);
			}
		} else if (
			isTeamMapFeatureEnabled && AppSettings.getInstance().isAutoHide()) {
			showOnlySection(resourcesSection);
		}
	}

	/** After the workspace is reloaded (sign-in, licence): the sections are shown as they now should be. */
	public void setReadyState(boolean reloaded) {
		updateSectionVisibility(reloaded);
	}

	/** Whether the user is signed in to the account the team-shared resources of the sidebar need. */
	public boolean isLoggedIn() {
		return TeamSharingApi.isAuthenticated();
	}

	/**
	 * The start has found the user signed out: My Resources is loaded again without the shared
	 * content that needs the account.
	 */
	public void markLoginStateResolved() {
		if (!WidgetUtils.isNullOrDisposed(resourcesSection)) {
			refreshResources();
		}
	}

	public Composite getHeaderPanel() {
		return headerPanel;
	}

	/**
	 * Shares createResourcesSection's guard. The Operations tab is made visible and included in
	 * the layout again before the pane is built.
	 */
	public void addOperationsSection() {
		if (appWindow.isInitialised() || splitter.isDisposed()) {
			return;
		}
		operationsButton.setVisible(true);
		((GridData)operationsButton.getLayoutData()).exclude = false;
		operationsSection = new OperationsPane(sectionContainer, SWT.NONE, appWindow);
		splitter.layout(true, true);
	}

	/**
	 * Moves the operations out of the sidebar into a new document tab. The Operations tab is
	 * hidden and excluded from layout, and the new tab is selected through the active handle. The
	 * tab's control is built by TreeView.create from the handle, the window and the current
	 * splitter weights.
	 */
	void openOperationsInTab() {
		// This local shadows the field and holds the content area's parent. When that parent is a
		// WindowHostComposite, its window is closed before the content goes to the tab.
		Composite headerPanel = operationsSection.getContentArea().getParent();
		if (headerPanel instanceof WindowHostComposite) {
			((WindowHostComposite)headerPanel).getWindow().close();
		}
		operationsButton.setVisible(false);
		((GridData)operationsButton.getLayoutData()).exclude = true;
		ClientHandle handle = appWindow.getDocumentTabs().getActiveHandle();
		AppTabItem item = appWindow.getDocumentTabs().createTab(handle, false);
		item.setShowClose(true);
		item.setText("Operations");
		item.setControl(TreeView.create(handle, appWindow, getSashWeights(), false));
		handle.setSelection(item);
		item.getFolder().layout();
		appWindow.onMonitoringTabSelected(getShell());
		layout(true, true);
		appWindow.refreshLayout();
	}

	public OperationsPane getOperationsSection() {
		return operationsSection;
	}

	/**
	 * These delegating getters need operationsSection to exist and throw NullPointerException
	 * otherwise, unlike getDataModel, which returns null.
	 */
	public ProgressJobFactory getOperationsController() {
		return operationsSection.getController();
	}

	public ProgressViewer getOperationsViewer() {
		return operationsSection.getViewer();
	}

	public Optional getSelectedOperation() {
		return operationsSection.getSelectedOperation();
	}

	public Optional getAltSelection() {
		return operationsSection.getAltSelection();
	}

	/** The operation the per-operation actions of the operations tab apply to. */
	public Optional<ProgressTask> findSelected() {
		return operationsSection.getAltSelection();
	}

	/**
	 * The operations list the window hands out to whoever queues or shows operations; null while
	 * the sidebar has no operations section.
	 */
	public ProgressViewer getDataModel() {
		return operationsSection == null ? null : operationsSection.getViewer();
	}

	/** Makes a further operations list where the sidebar has none to lend. */
	public OperationsPane getOperationsViewFactory() {
		return operationsSection;
	}

	/** Set by the operations tab once it shows the operations, cleared when they come back. */
	public void setOperationsShown(boolean shownInTab) {
		operationsPoppedOut = shownInTab;
	}

	/** Saved with the window layout, so a restored window leaves the operations in their tab. */
	public boolean isTaskBarPoppedOut() {
		return operationsPoppedOut;
	}

	/**
	 * The operations tab is closing: the operations come back into the sidebar, the viewer
	 * reparented into the pane when reparentViewer is set.
	 */
	public void restoreLayout(boolean reparentViewer) {
		operationsPoppedOut = false;
		revealOperationsSection(reparentViewer);
	}

	/**
	 * Puts the operations section away again, so the connection tree takes the whole sidebar; used
	 * when the operations tab closes and the task bar had been minimized.
	 */
	public void reloadTree() {
		maximizeSection(operationsSection);
	}

	public void refreshLayout() {
		redraw();
	}

	/**
	 * Boxes the splitter's int weights into a list, for example [70, 30] for tree and sections;
	 * setSashWeights converts the list back.
	 */
	public List getSashWeights() {
		return
			Arrays.stream(splitter.getWeights()).
				boxed().
				collect(Collectors.toList());
	}

	public void setSashWeights(List weights) {
		// Ints.toArray throws NullPointerException on a null list or a null element.
		// SashForm.setWeights needs exactly one weight per child.
		splitter.setWeights(Ints.toArray(weights));
	}

	public boolean isCollapsed() {
		return sidebarCollapsed;
	}

	/**
	 * True when the main window is the active one, not a side panel window showing a section of
	 * the collapsed sidebar.
	 */
	public boolean isMainShellActive() {
		return getDisplay().getActiveShell() == AppWindow.getShell();
	}

	public void toggleCollapsed() {
		if (sidebarCollapsed) {
			expandSidebar();
		} else {
			collapseSidebar();
		}
	}

	public void expandSidebar() {
		collapseButton.setImage(IconRegistry.getIcon(IconKey.PrevPage));
		collapseButton.setToolTipText("Collapse sidebar");
		// exclude follows visibility so that the GridLayout gives the hidden splitter no space.
		splitter.setVisible(true);
		((GridData)splitter.getLayoutData()).exclude = !splitter.getVisible();
		sidebarCollapsed = false;
		appWindow.expandTreeView();
		NavigatorHost.this.redraw();
		appWindow.refreshLayout();
	}

	public void collapseSidebar() {
		collapseButton.setImage(IconRegistry.getIcon(IconKey.NextPage));
		collapseButton.setToolTipText("Expand sidebar");
		splitter.setVisible(false);
		((GridData)splitter.getLayoutData()).exclude = !splitter.getVisible();
		// The layout runs before sidebarCollapsed is set, and the redraw below lays out again with
		// the flag set, so the paint listeners see the new state.
		NavigatorHost.this.layout(true, true);
		sidebarCollapsed = true;
		appWindow.collapseTreeView();
		NavigatorHost.this.redraw();
		appWindow.refreshLayout();
	}

	/**
	 * A visible section is collapsed back to the tree. A hidden one is shown alone; so is one left
	 * visible behind the tree while the tree takes the whole splitter.
	 */
	public void showSection(BasePane section) {
		// For example, if My resources is showing and the splitter is not maximized, a click puts
		// it away. A second click finds it hidden, so showOnlySection brings it back with its
		// saved weights.
		if (section.isVisible() && splitter.getMaximizedControl() == null) {
			maximizeSection(section);
		} else {
			showOnlySection(section);
		}
	}

	public void showOperationsSection() {
		maximizeSection(operationsSection);
	}

	/**
	 * Hides and excludes the given section if it is a child of the section container; a null or
	 * foreign section hides nothing. Either way, the tree pane is then maximized so the splitter
	 * shows only the tree.
	 */
	public void maximizeSection(BasePane section) {
		if (appWindow.isInitialised() || appWindow.isShuttingDown()) {
			return;
		}
		if (WidgetUtils.isNullOrDisposed(splitter)) {
			return;
		}
		for (Control child : sectionContainer.getChildren()) {
			if (child.equals(section)) {
				child.setVisible(false);
				((GridData)child.getLayoutData()).exclude = true;
			}
		}
		// The Operations tab is made visible whichever section is put away, but its exclude flag
		// is left unchanged.
		operationsButton.setVisible(true);
		splitter.setMaximizedControl(connectionsPanel);
		if (WidgetUtils.isNullOrDisposed(splitContainer)) {
			return;
		}
		redraw();
		appWindow.refreshLayout();
	}

	/**
	 * Hides the tab and the pane without touching the splitter's maximized state.
	 */
	public void hideOperationsSection() {
		operationsButton.setVisible(false);
		((GridData)operationsButton.getLayoutData()).exclude = true;
		operationsSection.setVisible(false);
		NavigatorHost.this.redraw();
	}

	public void revealOperations() {
		revealOperationsSection(false);
	}

	/**
	 * openTemporary skips the busy check and first reparents the viewer into the pane's content
	 * area, as restoreLayout does when the operations tab closes with reparentViewer set.
	 */
	public void revealOperationsSection(boolean openTemporary) {
		if (appWindow.isInitialised() || appWindow.isShuttingDown()) {
			return;
		}
		if (WidgetUtils.isNullOrDisposed(splitter)) {
			return;
		}
		// This reads the busy flag, which showOnlySection clears, so after any showOnlySection the
		// next reveal goes ahead.
		if (!openTemporary && isOperationsActive()) {
			return;
		}
		if (openTemporary) {
			operationsSection.getViewer().setParent(operationsSection.getContentArea());
		}
		operationsButton.setVisible(true);
		((GridData)operationsButton.getLayoutData()).exclude = false;
		showOnlySection(operationsSection);
	}

	public void showOnlySection(BasePane section) {
		if (appWindow.isInitialised() || appWindow.isShuttingDown()) {
			return;
		}
		if (WidgetUtils.isNullOrDisposed(splitter)) {
			return;
		}
		// Releasing the maximized tree lets the section container take its share of the splitter
		// again.
		splitter.setMaximizedControl(null);
		sectionContainer.setVisible(true);
		for (Control child : sectionContainer.getChildren()) {
			boolean isTarget = child.equals(section);
			child.setVisible(isTarget);
			((GridData)child.getLayoutData()).exclude = !isTarget;
		}
		// These are the weights onSplitterResize saved for this section, and they are null before
		// any save, which keeps the current weights. For example, [60, 40] gives the tree 60 parts
		// and the section 40.
		int[] paneSizes = section.getPaneSizes();
		if (paneSizes != null) {
			splitter.setWeights(paneSizes);
		}
		// Clears the operations pane's busy flag whichever section is shown, so operationsSection
		// must exist here.
		setOperationsState(false);
		redraw();
		appWindow.refreshLayout();
	}

	public SashForm getSplitter() {
		return splitter;
	}

	public void setOperationsState(boolean busy) {
		operationsSection.setBusy(busy);
	}

	public boolean isOperationsActive() {
		return operationsSection.isBusy();
	}

	public boolean isOperationsHidden() {
		return !operationsSection.isVisible();
	}

	/**
	 * Shows the view's node in the connection tree and selects it; the database's node when its
	 * views are not read yet.
	 */
	public void navigate(app.utils.connman.Connection2 connection, String databaseName, String viewName) {
		t3.utils.tree.DatabaseNode database = connectionsView.findDatabaseNode(connection, databaseName);
		Object node = database == null ? null : database.findView(viewName);
		// Nothing is revealed when the database node is not found.
		if (node != null || database != null) {
			connectionsView.reveal(node != null ? node : database, true);
		}
	}

	public DatabaseMenuOwner getConnectionsView() {
		return connectionsView;
	}

	// Callers name the connection tree after the part of it they use (menus, tree, controller);
	// all of these are the one connections view.
	public DatabaseMenuOwner getMenuOwner() { return connectionsView; }
	public DatabaseMenuOwner getDatabaseMenuOwner() { return connectionsView; }
	public DatabaseMenuOwner getDatabaseMenu() { return connectionsView; }
	public DatabaseMenuOwner getTree() { return connectionsView; }
	public MainController getMainController() { return connectionsView; }

	/**
	 * Each call replaces the field with a new pane. updateSectionVisibility calls it only when the
	 * field is null or disposed.
	 */
	public void createResourcesSection() {
		if (appWindow.isInitialised() || splitter.isDisposed()) {
			return;
		}
		resourcesSection = new MyResourcesPane(sectionContainer, SWT.NONE, appWindow);
		splitter.layout(true, true);
	}

	@Override
	public void redraw() {
		super.redraw();
		refreshHeaders();
		layout(true, true);
	}

	/**
	 * Each tab's background follows its forced highlight or highlight supplier. A quickLinksPanel
	 * child that is not a SectionHeader makes the cast throw ClassCastException.
	 */
	private void refreshHeaders() {
		openConnectionsButton.updateBackground();
		for (Control child : quickLinksPanel.getChildren()) {
			SectionHeader header = (SectionHeader)child;
			header.updateBackground();
		}
		collapseButton.updateBackground();
	}

	/**
	 * Ignored until the window reports that it is fully loaded. The minimum below also reads
	 * operationsSection, which must therefore exist.
	 */
	private void onSplitterResize(Event e) {
		if (AppWindow.getInstance() == null || !AppWindow.getInstance().isFullyLoaded()) {
			return;
		}
		// The splitter's Sash child is looked up only while none is cached, and a mouse-up on it
		// lays the splitter out again.
		if (sash == null) {
			for (Control child : splitter.getChildren()) {
				if (child instanceof Sash) {
					sash = (Sash)child;
					sash.addListener(SWT.MouseUp, event -> splitter.layout(true, true));
					break;
				}
			}
		}
		// keep the section area tall enough for the header buttons and the operations header
		int minimumOperationsHeight =
			quickLinksPanel.getClientArea().height +
			collapseButton.getClientArea().height +
			operationsSection.getHeaderHeight() +
			WidgetUtils.scale(15);
		// For example, a minimum of 120 in a splitter 600 high gives 120*100/600 = 20, so the
		// weights become [80, 20]. A minimum of 700 gives 116, which is clamped to 100, so [0,
		// 100]. Integer division rounds the share down, and the height check avoids dividing by
		// zero.
		if (sectionContainer.getSize().y < minimumOperationsHeight && splitter.getClientArea().height > 0) {
			int weightTotal = 100;
			int sashHeight = splitter.getClientArea().height;
			int percentage = (minimumOperationsHeight * weightTotal) / sashHeight;
			percentage = Math.min(percentage, weightTotal);
			if (percentage >= 0) {
				splitter.setWeights(new int[] { weightTotal - percentage, percentage });
			}
		}
		// Deferred through WidgetUtils.asyncExec, each visible section pane stores the weights the
		// splitter has when this runs, and showOnlySection restores them the next time that
		// section is shown.
		WidgetUtils.asyncExec(
			sectionContainer,
			(Runnable) () -> {
				for (Control child : sectionContainer.getChildren()) {
					if (!(child instanceof BasePane)) {
						continue;
					}
					BasePane pane = (BasePane)child;
					if (pane.isVisible()) {
						pane.setPaneSizes(splitter.getWeights());
					}
				}
			});
	}
}
