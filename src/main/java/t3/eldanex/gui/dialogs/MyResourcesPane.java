/*
 * Shows a tree of the user's resources in a pane whose overflow area uses a stack layout to switch
 * between that tree and a spinner with a progress message. Toolbar buttons are added per enabled
 * feature flag, and the tree's selection callback turns them on or off. A reload shows the
 * spinner, asks the sharing services for fresh data and refreshes the tree. A background thread
 * then swaps back to the tree no sooner than one second after the reload began. Change
 * notifications from the tree's controller restamp the refresh tooltip, and pane visibility and
 * sizes are written to application settings.
 */
package t3.eldanex.gui.dialogs;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.ui.providers.SharingManager;
import app.explorer.nodes.ConnectionNode;
import app.explorer.nodes.NavigatorContextMenu;
import app.explorer.nodes.TreeModel;
import app.sharing.cache.SharedFolderCache;
import t3.utils.FeatureFlags;
import t3.utils.NamedThread;
import t3.utils.gui.LoadingSpinner;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.SpinnerIcon;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.properties.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.time.TimeFormatter;

public class MyResourcesPane extends BasePane {

    /**
     * Settings key under which this pane's sizes are stored and read back.
     */
    private final String paneSizeKey = "myResourcesPaneSize";
    NavigatorContextMenu resourceTree;
    /**
     * Time shown in the refresh tooltip; onServerNotification restamps it only while it is
     * non-null.
     */
    protected Instant lastUpdated = Instant.now();
    /**
     * Starts empty, so the refresh button has no tooltip text until the first (null, null)
     * notification.
     */
    protected String tooltipText = "";
    protected ToolItem refreshItem;
    protected ToolItem manageMembersItem;
    private ToolItem addSharedFolderItem;
    private ToolItem addRepoItem;
    private LoadingSpinner spinner;
    private Composite resourceContainer;
    /**
     * Kept as one instance so the object given to addChangeListener is the same one later given to
     * removeChangeListener on dispose.
     */
    final BiConsumer refreshListener = (BiConsumer<ConnectionNode, String>) this::onServerNotification;

    public MyResourcesPane(Composite parent, int style, AppWindow appWindow){
        super(parent, style, appWindow);
        // Registers only if the tree and its view already exist at this point; otherwise
        // getController returns null and nothing is registered.
        registerListeners();
    }

    @Override
    public String getTitle() {
        return "My resources";
    }

    @Override
    public void buildToolItems() {
        // Buttons are added in a fixed order: the repository button, then the shared folder and
        // members buttons, and the refresh button last.
        if (FeatureFlags.GIT_INTEGRATION.isEnabled())
            addGitItem();

        if (FeatureFlags.TEAM_SHARING.isEnabled()){
            addTeamSharingItem();
            manageMembersItem = new ToolItem(toolBar, SWT.PUSH);
            manageMembersItem.setToolTipText("Manage members rights for the folder");
            manageMembersItem.setImage(IconRegistry2.getIcon(IconKey.ManageAccessFolder));
            manageMembersItem.addSelectionListener(new RefreshSelectionListener(this));
            // Starts disabled; updateToolbar enables it once the tree reports a selected folder.
            manageMembersItem.setEnabled(false);
            updateToolBarSpacing();
        }
        addRefreshItem();
    }

    private void addRefreshItem() {
        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        // Takes the current tooltipText, which stays empty until onServerNotification fills it.
        refreshItem.setToolTipText(tooltipText);
        refreshItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
        refreshItem.addSelectionListener(new EmailVerificationSelectionListener(this));
        updateToolBarSpacing();
    }

    private void addTeamSharingItem() {
        addSharedFolderItem = new ToolItem(toolBar, SWT.PUSH);
        addSharedFolderItem.setToolTipText("Add a new shared folder");
        addSharedFolderItem.setImage(IconRegistry2.getIcon(IconKey.TeamSharingAddFolder));
        addSharedFolderItem.addSelectionListener(new ResourcePaneListener(this));
        updateToolBarSpacing();
    }
    private void addGitItem() {
        addRepoItem = new ToolItem(toolBar, SWT.PUSH);
        addRepoItem.setToolTipText("Add a new local repository");
        addRepoItem.setImage(IconRegistry2.getIcon(IconKey.GitSharingFolder));
        addRepoItem.addSelectionListener(new AddRepositorySelectionListener(this));
        updateToolBarSpacing();
    }

    private void onServerNotification(ConnectionNode modifiedConnection, String connNodeId) {
        // Only the pair (null, null) leads to a tooltip update; a notification naming a connection
        // or node is ignored here. reloadResources sends this pair itself after refreshing the
        // tree.
        if (modifiedConnection == null && connNodeId == null)
            WidgetUtils.runOnWidget(refreshItem, () -> {
                // With team sharing off, neither the timestamp nor the tooltip changes and nothing
                // is logged.
                if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                    if (lastUpdated != null) {
                        lastUpdated = Instant.now();
                        // Rebuilt from scratch each time, so the tooltip holds a single timestamp.
                        tooltipText = "Refresh the My Resources pane\nLast updated: ";
                        tooltipText += TimeFormatter.format(lastUpdated);
                    }
                    // If lastUpdated is null, the previous tooltip text is applied again.
                    refreshItem.setToolTipText(tooltipText);
                    Logger.debug("Server refreshed from the notification server.");
                }
            });
    }

    public void refresh(){
        // Reloads the tree directly, without the spinner or the sharing fetches that
        // reloadResources performs.
        resourceTree.reload();
    }

    final void reloadResources(){
        // Display.getCurrent returns null when called off the UI thread, and the background thread
        // below would then fail on display.isDisposed, so this method must run on the UI thread.
        Display display = Display.getCurrent();
        stackLayout.topControl = resourceContainer;
        getContentArea().layout(true, true);
        spinner.start();
        // Captured before the fetches, so the time they take counts toward the one-second minimum.
        final long loadingTime=System.currentTimeMillis();
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            SharingManager.INSTANCE.retrieveInvitationsAndNotify();
            SharingManager.INSTANCE.retrieveQuickSharesAndNotify();
            // Marked outdated before the asynchronous getSharedFolders call, which runs on the
            // common pool, so that call sees an outdated cache.
            SharedFolderCache.INSTANCE.setCacheOutdated();
            CompletableFuture.runAsync(SharedFolderCache.INSTANCE::getSharedFolders);
        }
        resourceTree.refresh();
        // Stamps the refresh tooltip with the current time through the (null, null) path.
        onServerNotification(null,null);

        // keeps the loading animation visible for at least one second
        NamedThread namedThread=new NamedThread(()-> {
            // Elapsed milliseconds since the reload began. For example, if setup took 300 ms the
            // thread sleeps 700 ms; if it took 1200 ms it does not sleep.
            long sleep = System.currentTimeMillis() - loadingTime;
            if (sleep < 1000) {
                try {
                    Thread.sleep(1000 - sleep);
                } catch (InterruptedException ignore) {
                    Logger.debug("refresh animation interrupted in My resource tree.");
                }
            }

            // Once the display is disposed this step is skipped, so the spinner is not stopped and
            // the pane does not switch back.
            if (!display.isDisposed()) {
                display.asyncExec(() -> {
                    spinner.stop();
                    showPane(false);
                });
            }
        },"refresh resource pane thread");
        namedThread.start();
    }

    public void registerListeners() {
        // The controller is the tree's view, so this does nothing before buildResourceTree has
        // created the tree.
        if(getController()!=null) {
            getController().addChangeListener(refreshListener);
            if (resourceTree != null) {
                // Rechecks getController at dispose time, since the tree view may be gone by then.
                resourceTree.addDisposeListener(e -> {
                    if(getController()!=null)
                        getController().removeChangeListener(refreshListener);
                });
            }
        }
    }

    @Override
    public void initialize() {
        // The stack layout must exist before the builders run, because both children are created
        // in the overflow area and showPane sets its topControl.
        stackLayout = new StackLayout();
        if (getOverflowArea() != null)
            getOverflowArea().setLayout(stackLayout);

        buildResourcePane(getOverflowArea());
        buildResourceTree(getOverflowArea());
        // The pane starts with the tree on top rather than the spinner.
        showPane(false);
    }
    public void updateToolbar() {
        if(resourceTree!=null) {
            // While the workspace node is selected, the add shared folder and add repository
            // buttons are disabled.
            boolean editingIsDisabled = resourceTree.isWorkspaceSelected();

            ConnectionNode selection = resourceTree.getSelectedFolder();
            if (manageMembersItem!=null){
                manageMembersItem.setEnabled(selection != null);
                // Non-owners get a view-only tooltip; with no selection the manage wording stays,
                // although the button is disabled.
                manageMembersItem.setToolTipText(selection == null || selection.isOwner() ? "Manage members rights for the folder" : "View members rights for the folder");
            }
            WidgetUtils.setEnabledState(addSharedFolderItem, !editingIsDisabled);
            WidgetUtils.setEnabledState(addRepoItem, !editingIsDisabled);
        }
    }

    private void buildResourcePane(Composite contentArea) {
        // Holds the spinner and the message; this is the control the stack layout shows while
        // loading.
        resourceContainer = new Composite(contentArea, SWT.NONE);
        resourceContainer.setLayout(LayoutBuilder.create()
                .build());
        GridData topLayoutData = GridDataBuilder.create()
                .setGrabExcessSpace(true, true)
                .setAlignment(SWT.FILL, SWT.FILL)
                .build();

        resourceContainer.setLayoutData(topLayoutData);

        // Places the spinner above the message, filling the width and centred vertically.
        Composite progressContainer = new Composite(resourceContainer, SWT.NONE);
        progressContainer.setLayout(LayoutBuilder.create()
                .setMargins(0, 0)
                .setSpacing(0, 8)
                .build());
        GridData progressLayoutData = GridDataBuilder.create()
                .setGrabExcessSpace(true, true)
                .setAlignment(SWT.FILL, SWT.CENTER)
                .build();

        progressContainer.setLayoutData(progressLayoutData);


        Composite spinnerContainer = new Composite(progressContainer, SWT.NONE);
        spinnerContainer.setLayout(LayoutBuilder.create()
                .setMargins(0, 0)
                .build());
        GridData spinnerLayoutData = GridDataBuilder.create()
                .setGrabExcessSpace(true, false)
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .build();

        spinnerContainer.setLayoutData(spinnerLayoutData);

        // The spinner that reloadResources starts and the background thread stops.
        spinner = SpinnerFactory.create(spinnerContainer, SWT.NONE, SpinnerIcon.Spinner16x16);


        Composite labelContainer = new Composite(progressContainer, SWT.NONE);
        labelContainer.setLayout(LayoutBuilder.create()
                .setMargins(0, 0)
                .setSpacing(0, 0)
                .build());
        GridData gdLabelContainer = GridDataBuilder.create()
                .setGrabExcessSpace(true, false)
                .setAlignment(SWT.FILL, SWT.FILL)
                .build();

        labelContainer.setLayoutData(gdLabelContainer);


        // Wraps so the message fits narrow pane widths.
        Label progressMessageLabel = new Label(labelContainer, SWT.WRAP);
        progressMessageLabel.setText("Updating latest resources. This operation may take a few seconds.");
        progressMessageLabel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build());


    }

    private void buildResourceTree(Composite contentArea) {

        // updateToolbar is the selection callback, so toolbar states follow the tree's selection.
        resourceTree = new NavigatorContextMenu(appWindow, contentArea, this::updateToolbar);

        // Deferred with asyncExec, so header, title and toolbar colours are applied on a later
        // event loop turn, after the current construction returns.
        resourceTree.getDisplay().asyncExec(() -> {
                WidgetUtils.setBackgroundColor(headerArea, ThemeColors.backgroundColor());
                WidgetUtils.setBackgroundColor(getTitleBox(), ThemeColors.backgroundColor());
                WidgetUtils.setBackgroundColor(titleLabel,ThemeColors.backgroundColor());
                WidgetUtils.setBackgroundColor(getToolbarBox(), ThemeColors.backgroundColor());
                WidgetUtils.setBackgroundColor(toolBar,ThemeColors.backgroundColor());
                WidgetUtils.applyColorTo(toolBar, ThemeColors.backgroundColor(), ToolBar.class);
                // Uses the system widget background when the theme has no primary-background
                // colour.
                WidgetUtils.setBackgroundColor(resourceTree, Theme.colorOf("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });

        resourceTree.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build());
    }

    private void showPane(boolean startLoading) {
        // true shows the spinner container; false shows the tree.
        if(startLoading)
            stackLayout.topControl = resourceContainer;
        else
            stackLayout.topControl = resourceTree;

        // While layout is suspended, the new topControl is only recorded and becomes visible at
        // the next layout.
        if (WidgetUtils.isLayoutSuspended(getContentArea()))
            return;

        getContentArea().layout(true, true);
    }

    public TreeModel getController() {
        // Returns null while the tree or its view does not exist yet, and callers check for that.
        if (resourceTree!=null) {
            if(resourceTree.getTreeView()!=null)
                return resourceTree.getTreeView();
        }
        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Each visibility change is written to settings and saved at once.
        AppSettings.instance().setPanelVisible(visible);
        AppSettings.instance().saveSettings();
    }

    @Override
    public int[] getPaneSizes(){
        // Uses the base class sizes when nothing was saved under paneSizeKey.
        return AppSettings.instance().paneSizes().getArray(paneSizeKey, super.getPaneSizes());
    }


    @Override
    public void setPaneSizes(int[] paneSizes){
        super.setPaneSizes(paneSizes);
        // Sizes are stored under paneSizeKey and saved immediately.
        AppSettings.instance().paneSizes().setArray(paneSizeKey, paneSizes);
        AppSettings.instance().saveSettings();
    }
}
