package app.eldanex.gui;
import com.google.common.primitives.Ints;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.apache.commons.io.FileUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;
import t3.common.auth.AuthManager;
import t3.common.crash.CrashReporter;
import t3.common.licensing.LicenseEdition;
import t3.common.licensing.dialogs.LicenseDialog;
import t3.common.licensing.types.LicenseVariant;
import t3.core.model.AppModel;
import t3.eldanex.gui.editor.EditorPanel;
import t3.eldanex.gui.messages.MessageSink;
import t3.eldanex.gui.messages.MessageSinkImpl;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.resources.MyResourcesPanel;
import t3.eldanex.gui.startup.StartupTasks;
import t3.eldanex.gui.welcome.WelcomePanel;
import eldanex.mongodb.app.ConnectionController;
import eldanex.mongodb.app.StartupPreferences;
import t3.tasks.dialogs.ActionDialog;
import t3.tasks.dialogs.DialogAction;
import t3.utils.Features;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.OsInfo;
import t3.utils.SavedState;
import t3.utils.automation.AutomationInfo;
import app.utils.connman.ConnectSource;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionService;
import app.utils.connman.ShellConnectionService;
import t3.utils.crypto.CryptoProvider;
import t3.utils.crypto.KeyStoreType;
import app.utils.document.DiffKind;
import t3.utils.gui.dialogs.CrashReportDialog;
import t3.utils.gui.dialogs.ExceptionHandlers;
import t3.utils.gui.dialogs.WelcomeDialog;
import t3.utils.gui.dialogs.preferences.ProxySettings;
import t3.utils.gui.dialogs.preferences.pages.SetupPage;
import t3.utils.gui.icons.DarkIconTheme;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.IconTheme;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.product.Platform;
import t3.utils.properties.AppSettings;
import t3.utils.settings.security.SecuritySettings;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutRegistry;
import t3.utils.state.BaseTabDescriptor;
import t3.utils.state.StateStore;
import t3.utils.state.TabLayoutData;
import t3.utils.state.TabRegistry;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.SashLayout;
import t3.utils.widgets.ShellUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;
import t3.utils.widgets.tabs.SessionRestorer;

public final class AppWindow implements TabLayoutData {

    public static final String SHELL_KEY_PREFIX = "AppWindow.shell.";
    private static final int minPaneWidth = OsInfo.isLinux() ? 50 : 42;
    private static final String WINDOW_ID = "AppWindow";
    private static final int titleBarInset = OsInfo.isWindows() ? 0 : 4;
    private static AppWindow instance;
    final List images = new ArrayList<>();
    static Shell mainShell;
    private final Set refreshListeners = new LinkedHashSet<>();
    private final Label statusLabel = null;
    private final HashMap editors = new HashMap<>();
    private MainMenuBuilder editorPanel;
    private ConnectionController appService;
    private AppModel appModel;
    private boolean exiting;
    private boolean shuttingDown = false;
    private GlobalToolBarManager menuListener;
    private MessageSink navigator;
    private SessionContext activeContext;
    private Timer notificationTimer;
    private SashLayout mainSash;
    NavigatorHost navigator2;
    private boolean busy;
    private int[] expandedWeights;
    private Listener weightsListener;
    private Sash sash;
    private Listener sashListener;
    private final Map menuMappings = new HashMap<>();

    static {
        // Clearing the account reloads the workspace through the singleton. This assumes create
        // has already run by the time the callback fires.
        AuthManager.INSTANCE.setAccountClearedCallback(() -> getInstance().reloadWorkspace());
    }

    /**
     * Builds the main window. Icons must be set as the JFace defaults before any dialog opens. The
     * minimum size is a third of the monitor, but never under 400 by 400. Bounds are restored only
     * after the layout exists.
     */
    private AppWindow(Shell shell) {
        mainShell = shell;
        LicenseChecker.loadWindowImages(images);
        Window.setDefaultImages((Image[]) images.toArray(new Image[0]));
        Rectangle bounds = ShellUtils.getMonitor(shell).getBounds();
        shell.setMinimumSize(Math.max(bounds.width / 3, 400), Math.max(bounds.height / 3, 400));
        shell.setImages(Window.getDefaultImages());
        shell.addShellListener(new ShellCloseListener(this));
        final IconTheme theme = ThemeManager.INSTANCE.isDarkTheme() ? new DarkIconTheme() : new LightIconTheme();
        IconRegistry.INSTANCE.setTheme(theme);
        if (LicenseChecker.isDevelopmentBuild())
            theme.verifyIcons();
        buildLayout();
        ShellUtils.restoreBounds(shell, SHELL_KEY_PREFIX);
        DiffKind.initColours();
        scheduleNotifications();
        showStartupDialog();
        runStartupHook();
        showStartupNotice();
        if (Features.TEAM_SHARING.isEnabled())
            showTeamSharingVerification();
        AppSettings.getInstance().addChangeListener(set -> {
            if (set.contains("dateDisplayTimeZone") || set.contains("dateDisplayFormat"))
                refreshDateDisplay();

        });
        menuMappings.putAll(buildOpenActions(shell));
    }

    /**
     * Restore path. The plain constructor runs first and builds the layout, then the saved sash
     * state is applied. An empty saved state keeps the default layout.
     */
    AppWindow(RestoreJob restorer, StateStore store) {
        this((Shell) store.get("shell"));
        SavedState advanced = restorer.getSavedState();

        if (advanced.isEmpty())
            return;

        List weights = (List) advanced.get("window.openConnectionsTree.weights");
        mainSash.setWeights(Ints.toArray(weights));
        runLater(() -> {
            if ((Boolean) advanced.get("window.openConnectionsTree.collapsed"))
                navigator2.collapse();
            else
                navigator2.expand();

            expandedWeights = Ints.toArray((List) advanced.get("window.openConnectionsTree.expandedWeights"));
            List treeViewWeights = (List) advanced.get("window.openConnectionsTree.treeViewWeights");
            SashLayout layout = navigator2.getTreeSash();

            // Tree view weights are applied only when their count matches the current children,
            // since setWeights needs one weight per child.
            if (treeViewWeights.size() == layout.getChildren().length)
                navigator2.getTreeView().setWeights(Ints.toArray(treeViewWeights));

            Boolean minimized = (Boolean) advanced.get("window.taskBar.minimized");
            Boolean poppedOut = (Boolean) advanced.get("window.taskBar.poppedOut");

            // The task bar is shown only when it was saved as not minimized and was not popped
            // out. A missing minimized value hides it.
            if ((minimized != null && !minimized) && (poppedOut == null || !poppedOut))
                navigator2.showTaskBar();

        });
    }

    /**
     * Tries to restore a saved window first and otherwise builds a fresh one and registers it for
     * restore. Either way the result becomes the singleton.
     */
    public static AppWindow create(Shell shell) {
        BaseTabDescriptor descriptor = TabRegistry.getInstance().getDescriptor(WINDOW_ID);
        StateStore store = new StateStore("shell", shell);
        AppWindow window = (AppWindow) TabLayoutData.restore(AppWindow.class, descriptor, store);

        if (window == null) {
            window = new AppWindow(shell);
            window.registerForRestore();
        }

        instance = window;
        return instance;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    /**
     * Result 0 is the confirming button. Every action other than export or IntelliShell is treated
     * as an import.
     */
    public static void showDialog(Shell shell) {
        ClientHandle client = ConnectionTab.forShell(shell).getActiveClient();
        ActionDialog dialog = new ActionDialog(shell);
        int result = dialog.open();

        if (result == 0) {
            DialogAction action = dialog.getAction();

            if (action.equals(DialogAction.EXPORT))
                getInstance().runExport(client);
            else if (action.equals(DialogAction.INTELLISHELL_SCRIPT))
                getInstance().openIntelliShell(client);
            else
                getInstance().runImportFor(action, client);
        }
    }

    public static Shell getShell() {
        return mainShell;
    }

    public Label getStatusLabel() {
        return statusLabel;
    }

    public ConnectionService newConnectionManager() {
        return new ShellConnectionService(getShell());
    }

    public SessionContext getDocumentTabs() {
        return activeContext;
    }

    public ConnectionController getConnectionApp() {
        return appService;
    }

    /**
     * This returns the exiting flag, so isReady is true only while neither exiting nor shutting
     * down.
     */
    public boolean isInitialised() {
        return exiting;
    }

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    public void setShuttingDown(boolean shuttingDown) {
        this.shuttingDown = shuttingDown;
    }

    public boolean isReady() {
        return !isInitialised() && !isShuttingDown();
    }

    public void bringToFront() {
        mainShell.open();
        mainShell.setActive();
        mainShell.forceActive();
    }

    /**
     * Runs the startup dialogs only when the licence wait did not end the session. The crash
     * dialog is synchronous, while reconnect and the welcome dialog are queued. The welcome flag
     * is cleared and saved before the dialog, so it appears once.
     */
    public void checkStartup() {
        if (!waitForLicense()) {
            ExceptionHandlers.install(mainShell);

            if (CrashReporter.getInstance().removeCrashFile())
                mainShell.getDisplay().syncExec(() -> {
                    CrashReportDialog dialog = new CrashReportDialog(mainShell);
                    dialog.open();
                });

            if (AppSettings.getInstance().isReconnectOnStartup())
                mainShell.getDisplay().asyncExec(() -> appService.connectSelected(true));

            if (AppSettings.getInstance().isShowWelcomeDialog()) {
                AppSettings.getInstance().setShowWelcomeDialog(false);
                AppSettings.getInstance().save();
                mainShell.getDisplay().asyncExec(() -> {
                    WelcomeDialog dialog = new WelcomeDialog(mainShell);
                    dialog.open();
                });
            }
        }
    }

    /**
     * Returns true when the window should not continue, either because the shell is disposed or
     * the user chose to exit. While a licence is required and invalid it loops. Result 0 opens the
     * licence settings and reloads the licence, result 1 closes the shell, and any other result
     * simply asks again.
     */
    private boolean waitForLicense() {
        if (LicenseChecker.getLicenseMode().isLicenseRequired()) {
            while (!getLicense().isValid()) {
                if (mainShell.isDisposed())
                    return true;

                LicenseDialog licenceDialog = new LicenseDialog(mainShell, LicenseChecker.getSecondaryLicense() instanceof LicenseVariant);
                int result = licenceDialog.open();

                if (result == 0) {
                    ProxySettings.open(mainShell, SetupPage.PROFILE_AND_LICENSE);
                    LicenseChecker.reloadLicense();
                } else if (result == 1) {
                    mainShell.close();
                    return true;
                }
            }
        }

        return false;
    }

    private LicenseEdition getLicense() {
        if (LicenseChecker.getLicenseMode().usesPrimaryLicense()) {
            return LicenseChecker.getPrimaryLicense();
        }

        return LicenseChecker.getSecondaryLicense();
    }

    public void resetEditors() {
        ConnectionTab.refreshAll();
    }

    private void buildLayout() {
        mainShell.setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
        editorPanel = new MainMenuBuilder(this, null, true);
        editorPanel.attachTo(mainShell);
        editors.put(mainShell, editorPanel);
        ActiveShellTracker tracker = new ActiveShellTracker();
        mainShell.addShellListener(tracker);
        Supplier supplier = () -> {
            Shell activeShell = tracker.getActiveShell();
            MainMenuBuilder menu = findEditor(activeShell);

            if (menu == null)
                Logger.debug("no shell menu found for shell: " + activeShell);

            return menu;
        };
        Listener shortcut = event -> {
            if (!event.doit)
                return;

            MainMenuBuilder menu = (MainMenuBuilder) supplier.get();

            if (menu != null && menu.getShortcutTable().handleKeyDown(event.keyCode, event.stateMask))
                event.doit = false;
            else if (ShortcutRegistry.INSTANCE.getShortcutTable().handleKeyDown(event.keyCode, event.stateMask))
                event.doit = false;
        };
        Listener listener = event -> {
            if (!event.doit)
                return;

            MainMenuBuilder menu = (MainMenuBuilder) supplier.get();

            if (menu != null && menu.getShortcutTable().handleTraverse(event.keyCode, event.stateMask))
                event.doit = false;
            else if (ShortcutRegistry.INSTANCE.getShortcutTable().handleTraverse(event.keyCode, event.stateMask))
                event.doit = false;
        };
        // Display-wide filters for key-down (1) and traverse (31) events. The active shell's menu
        // shortcuts are tried first, then the global table. A handled key clears doit so no other
        // handler sees it, and an event already cancelled is skipped.
        mainShell.getDisplay().addFilter(1, shortcut);
        mainShell.getDisplay().addFilter(31, listener);
        GlobalToolBarManager.install(this);

        for (ActionIds action : (List<ActionIds>) ConnectionManager.QUICK_CONNECT_ACTIONS) {
            ShortcutRegistry.INSTANCE.getShortcutTable().getEntry(action)
                    .enabledWhen((Predicate<Void>) checkDisconnect -> appService.canRun(action)).onTrigger(() -> {
                appService.getTargets(action).forEach(id -> appService.connect(id, true, ConnectSource.QUICK_CONNECT));
            });
        }

        navigator = new MessageSinkImpl(mainShell, 0);
        mainSash = new SashLayout(mainShell, 0);
        navigator2 = new NavigatorHost(mainSash, this);
        navigator2.addListener(11, event -> refreshSplitLayout());
        // Fallback expanded split, replaced once the sash weights are read back below.
        expandedWeights = new int[] { 2, 5 };
        // Each new client shell gets its own menu builder and is registered with the tracker, so
        // shortcuts resolve against whichever shell is active.
        Consumer consumer = (Consumer<ClientHandle>) handle -> {
            MainMenuBuilder menu = new MainMenuBuilder(this, handle.getTabFactory());
            menu.create();
            editors.put(handle.getShell(), menu);
            handle.getShell().addShellListener(tracker);
        };

        activeContext = SessionContext.create(mainSash, consumer);
        editorPanel.setSessionContext(activeContext);
        mainSash.setLayoutData(GridDataBuilder.create().align(4, 4).hint(0, 0).span(1, 1).grab(true, true).build());
        mainSash.setWeights(new int[] { 25, 75 });
        weightsListener = event -> mainSash.setWeights(calculateSplitWeights());
        String key = "AppWindow.lhs_rhs_sash.";
        ShellUtils.bindSashWeights(mainShell, key, mainSash, event -> {
            if (mainSash.isDisposed())
                return;

            // While collapsed, the saved weights for this monitor are the remembered expanded ones
            // rather than the narrow collapsed split. This way the next launch restores the user's
            // real layout.
            if (navigator2.isCollapsed())
                AppSettings.getInstance().getWeightStore().put(key + ShellUtils.getMonitorKey(mainShell), expandedWeights);
            else
                AppSettings.getInstance().getWeightStore().put(key + ShellUtils.getMonitorKey(mainShell), mainSash.getWeights());
        });
        // Reads back the weights that bindSashWeights may have restored, so the expanded weights
        // match what is on screen rather than the 25/75 default.
        expandedWeights = mainSash.getWeights();
        mainSash.setWeights(expandedWeights);
        navigator2.layout(true, true);
        mainShell.getDisplay().asyncExec(() -> {
            if (mainShell.isDisposed())
                return;

            // Waits briefly after the async run, so the sash layout has created its Sash child
            // before the children are scanned.
            mainShell.getDisplay().timerExec(10, () -> {
                if (mainShell.isDisposed())
                    return;

                Control[] children;

                try {
                    children = mainSash.getChildren();
                } catch (SWTException e) {
                    // SWT error code 24 is ERROR_WIDGET_DISPOSED. A sash disposed in the meantime
                    // ends the scan quietly, and any other SWT error is rethrown.
                    if (e.code == 24)
                        return;
                    else
                        throw e;
                }

                Control[] controls = children;
                int i = controls.length;
                int j = 0;

                while (j < i) {
                    Control control = controls[j];

                    if (control instanceof Sash) {
                        sash = (Sash) control;
                        // Keeps the sash's first existing listener of this type so collapse and
                        // expand can detach and reattach it. This assumes the sash has at least
                        // one such listener when the scan runs.
                        sashListener = control.getListeners(13)[0];
                        // While the navigator is collapsed, pressing the sash expands it instead
                        // of dragging. Each pane is kept at least five times minPaneWidth wide;
                        // with 42 that is 210 pixels. The resulting pane widths are stored as the
                        // expanded weights before expand is called.
                        control.addListener(4, event -> {
                            if (navigator2.isCollapsed()) {
                                Control rhs_sash = mainSash.getChildren()[0];
                                Control rhs = mainSash.getChildren()[1];
                                Rectangle rhs_bounds = rhs_sash.getBounds();
                                Rectangle rhs_bounds_1 = rhs.getBounds();
                                Rectangle sash_bounds = control.getBounds();
                                int pad = minPaneWidth * 5;
                                Point mousePoint = Display.getCurrent().getCursorLocation();
                                Control mouseControl = Display.getCurrent().getFocusControl();
                                // Right edge of the second pane measured from the left edge of the
                                // first, so it is the total span of both panes plus the sash.
                                int secondPaneWidth = rhs_bounds_1.x + rhs_bounds_1.width - rhs_bounds.x;
                                int delta = 0;

                                // No focus control leaves the offset at 0, so the panes keep their
                                // current widths before clamping.
                                if (mouseControl != null)
                                    delta = mouseControl.toControl(mousePoint).x;

                                rhs_bounds.width = rhs_bounds.width + delta;
                                rhs_bounds_1.x = rhs_bounds_1.x + delta;
                                rhs_bounds_1.width = rhs_bounds_1.width - delta;

                                if (rhs_bounds.width < pad) {
                                    rhs_bounds.width = pad;
                                    rhs_bounds_1.x = rhs_bounds.x + rhs_bounds.width + sash_bounds.width;
                                    rhs_bounds_1.width = secondPaneWidth - rhs_bounds_1.x;
                                }

                                if (rhs_bounds_1.width < pad) {
                                    rhs_bounds.width = secondPaneWidth - pad - sash_bounds.width;
                                    rhs_bounds_1.x = rhs_bounds.x + rhs_bounds.width + sash_bounds.width;
                                    rhs_bounds_1.width = pad;
                                }

                                expandedWeights = new int[] { rhs_bounds.width, rhs_bounds_1.width };
                                navigator2.expand();
                            }
                        });
                    }

                    ++j;
                }

            });
        });
        updateTitle();
        LicenseChecker.getLicenseNotifier().addListener(this::updateTitle);
        // Window icons are owned by this window and disposed with the main shell. Null entries in
        // the list are skipped.
        mainShell.addDisposeListener(event -> {
            Iterator image = images.iterator();
            while (image.hasNext()) {
                Image mainWindowImage = (Image) image.next();

                if (mainWindowImage != null)
                    mainWindowImage.dispose();
            }
        });

        // Session restore and the startup tabs are deferred and chained in this order. The startup
        // tasks need the active client that the restore produces.
        runLater(() -> {
            SessionRestorer.restore(activeContext, consumer);
            runLater(this::openStartupTabs);
            runLater(() -> StartupTasks.run(instance.getDocumentTabs().getActiveClient()));
        });
    }

    /**
     * The prompt flag is set as soon as the check runs, so the tab is offered at most once even
     * when hidden or unlicensed.
     */
    private boolean shouldShowTeamSharing() {
        if (!AppSettings.getInstance().isTeamSharingPromptShown() && Features.TEAM_SHARING.isEnabled()) {
            AppSettings.getInstance().setTeamSharingPromptShown(true);
            return !AppSettings.getInstance().isTeamSharingHidden() && LicenseChecker.hasFeature(LicenseFeature.TEAM_SHARING);
        }

        return false;
    }

    private void maybeShowTeamSharing() {
        if (shouldShowTeamSharing())
            getInstance().openMyResourcesTab();
    }

    /**
     * Reuses an existing tab if one is open. If creating it fails with an SWT error, this only
     * logs.
     */
    public void openMyResourcesTab() {
        ClientHandle client = instance.getDocumentTabs().getActiveClient();
        AppTabItem myResourcesTab = MyResourcesPanel.findTab();
        MyResourcesPanel resources;

        if (myResourcesTab == null) {
            try {
                resources = MyResourcesPanel.create(client);
                myResourcesTab = client.getTabFactory().createTab(client, false);
                myResourcesTab.setShowClose(true);
                myResourcesTab.setText("My Resources and Team Sharing");
            } catch (SWTError e) {
                Logger.error(e, "My Resources and Team Sharing Tab cannot be created");
                return;
            }
        } else {
            resources = (MyResourcesPanel) myResourcesTab.getContent();
        }

        myResourcesTab.setControl(resources);
        client.setSelection(myResourcesTab);
        resources.setFocus();
    }

    /**
     * On a fresh, unencrypted default keystore with no connections, a signed-out user gets the
     * welcome tab. Anyone else has their tabs reloaded and the tree collapse synced. When a
     * signed-in user is in that fresh state, the connections dialog is shown and the welcome tab
     * closed.
     */
    private void openStartupTabs() {
        boolean syncState = !SecuritySettings.getInstance().isEncryptionEnabled() && CryptoProvider.getInstance().getKeyStoreType() == KeyStoreType.DefaultKeyStore
                && ConnectionManager.getInstance().getConnections().isEmpty();
        boolean signedIn = LicenseChecker.getPrimaryLicense().isSignedIn();

        if (syncState && !signedIn) {
            if (openWelcomeTab())
                return;
        } else {
            syncAccount();
        }

        if (syncState && signedIn) {
            getConnectionApp().showConnections();
            WelcomePanel.closeTab();
        }
    }

    private void syncAccount() {
        reloadTabs(true);

        if (!SecuritySettings.getInstance().isLayoutLocked() && (StartupPreferences.isTreeCollapsed() != getInstance().getNavigator().isCollapsed())) {
            getInstance().getNavigator().toggleCollapsed();
        }
    }

    /**
     * Returns true only if creation failed, which stops openStartupTabs. The editor toolbar is
     * hidden only when the tab is newly created.
     */
    private boolean openWelcomeTab() {
        StartupPreferences.markWelcomeShown();
        ClientHandle client = instance.getDocumentTabs().getActiveClient();
        AppTabItem myResourcesTab = WelcomePanel.findTab();
        WelcomePanel resources;

        if (myResourcesTab == null) {
            try {
                resources = WelcomePanel.create(client);
                myResourcesTab = client.getTabFactory().createTab(client, false);
                myResourcesTab.setShowClose(true);
                myResourcesTab.setText("Welcome to Quartz Explorer");
                EditorPanel editor = (EditorPanel) findOfType(instance.getDocumentTabs(), EditorPanel.class);
                editor.getToolbar().setVisible(false);
            } catch (SWTError e) {
                Logger.error(e, "Welcome Tab cannot be created");
                return true;
            }
        } else {
            resources = (WelcomePanel) myResourcesTab.getContent();
        }

        myResourcesTab.setControl(resources);
        client.setSelection(myResourcesTab);
        resources.setFocus();
        return false;
    }

    void setTabsEnabled(boolean enabled) {
        activeContext.setEnabled(enabled, false);
    }

    /**
     * A fixed title is left alone. Otherwise the title is rebuilt whenever the licence changes.
     */
    private void updateTitle() {
        if (!ShellUtils.isTitleFixed(mainShell))
            mainShell.setText(buildTitle());
    }

    private String buildTitle() {
        LicenseEdition edition = LicenseChecker.getPrimaryLicense();
        StringBuilder builder = new StringBuilder(LicenseChecker.getProductName());
        appendProductInfo(edition, builder);
        appendTrialInfo(edition, builder);
        appendDevelopmentInfo(builder);
        appendAutomationInfo(builder);
        return String.valueOf(builder);
    }

    private static void appendAutomationInfo(StringBuilder builder) {
        if (Features.AUTOMATION_ACCESSIBILITY.isEnabled())
            builder.append(" Automation v").append(AutomationInfo.getVersion());
    }

    /**
     * Appends the checked-out git HEAD when it is readable. A read failure leaves the text
     * "<unknown>".
     */
    private static void appendDevelopmentInfo(StringBuilder builder) {
        if (LicenseChecker.isDevelopmentBuild()) {
            builder.append(" [development");
            File headFile = new File("../.git/HEAD");

            if (headFile.canRead()) {
                String head = "<unknown>";

                try {
                    head = FileUtils.readFileToString(headFile, "UTF-8").trim();
                } catch (IOException iOException) {
                }

                builder.append(", ").append(head);
            }

            builder.append("]");
        }
    }

    private static void appendTrialInfo(LicenseEdition edition, StringBuilder builder) {
        if (edition.isTrial())
            builder.append(" - Full product trial");
    }

    private static void appendProductInfo(LicenseEdition edition, StringBuilder builder) {
        if (!Features.ROBO.isEnabled()) {
            if (!edition.isTrial() && !edition.isEditionHidden())
                builder.append(" ").append(edition.getEdition().displayString());

            String platform = Platform.getDisplayName();
            // Falls back to "MongoDB" when no platform display name is set.
            builder.append(" for ").append(platform != null ? platform : "MongoDB");
        }
    }

    /**
     * Reverses collapseTreeView. It restores the saved weights, stops the resize-driven recompute
     * and reattaches the saved drag handler. sash is null until the deferred child scan has found
     * it.
     */
    public void expandTreeView() {
        mainSash.setWeights(expandedWeights);
        mainShell.removeListener(11, weightsListener);
        if (null != sash)
            sash.addListener(13, sashListener);
        refreshSplitLayout();
    }

    /**
     * Stores the current weights first so expandTreeView can restore them. While collapsed, a
     * shell resize recomputes the narrow split, and the sash's drag handler is detached so the
     * user cannot drag it.
     */
    public void collapseTreeView() {
        expandedWeights = mainSash.getWeights();
        mainSash.setWeights(calculateSplitWeights());
        mainShell.addListener(11, weightsListener);
        if (null != sash)
            sash.removeListener(13, sashListener);
        refreshSplitLayout();
    }

    /**
     * Returns the sash's own weight array with both entries overwritten, so it assumes exactly two
     * panes.
     */
    private int[] calculateSplitWeights() {
        int width = mainShell.getClientArea().width;
        int[] weights = mainSash.getWeights();

        // Gives the collapsed navigator a fixed pixel width as a share of 1,000,000, so the split
        // holds its size in pixels at any window width. With minPaneWidth 42 scaling to 42 and a
        // client width of 1400, weights[0] = 42,000,000 / 1400 = 30000 and weights[1] = 970000. A
        // client width of zero would divide by zero here.
        weights[0] = (1000000 * ShellUtils.scaleWidth(minPaneWidth) / width);
        weights[1] = 1000000 - weights[0];
        return weights;
    }

}
