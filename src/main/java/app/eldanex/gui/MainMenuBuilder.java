package app.eldanex.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import org.pmw.tinylog.Logger;

import t3.common.auth.LoginFlow;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseManager;
import t3.common.license.dialogs.PasteLoginCodeDialog;
import t3.common.licensing.dialogs.LicenseDialog;
import t3.eldanex.gui.messages.SampleMessages;
import t3.eldanex.gui.postinstall.ActivationWizard;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.Resources2;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutTable;
import t3.utils.accel.ShortcutUtils;
import t3.utils.ProcessTask;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.proxy.ProxySettings;
import t3.utils.gui.licensing.ui.AccountService;
import t3.utils.online.updates.UpdateManager;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;

/**
 * The menu bar of one window: the main window, or a window a tab area was moved out to. It holds
 * the File, Edit, Database, Collection, Document, GridFS, Window and Help menus, enables the
 * entries that depend on the selected tab (apply) and those that do not (the set...Enabled
 * calls), and keeps the shortcuts of the window in its own table. The tab-dependent entries act on
 * the window's tab area (tabHost); the Database and GridFS entries act on the connection tree.
 */
public class MainMenuBuilder {

    final AppWindow appWindow;
    /** The tab area the menu acts on; for the main window it is set with setSessionContext. */
    ConnectionTab tabHost;
    private final boolean mainWindow;
    private final ShortcutTable shortcutTable = new ShortcutTable();
    private final Map<ToolbarState.Action, MenuItem> tabActions = new EnumMap<>(ToolbarState.Action.class);
    private final TabNavigator tabNavigator = new TabNavigator();
    private Shell shell;
    private Menu menuBar;
    private MenuItem windowMenuItem;
    private MenuItem connectItem;
    private MenuItem importItem;
    private MenuItem exportItem;
    private MenuItem tasksItem;
    private MenuItem shellItem;
    private MenuItem helpItem;
    private String builtForEdition;

    /** The menu of the main window; the tab area is set once it exists. */
    MainMenuBuilder(AppWindow appWindow, ConnectionTab tabHost, boolean mainWindow) {
        this.appWindow = appWindow;
        this.tabHost = tabHost;
        this.mainWindow = mainWindow;
    }

    /** The menu of a window holding the given tab area. */
    MainMenuBuilder(AppWindow appWindow, ConnectionTab tabHost) {
        this(appWindow, tabHost, false);
    }

    /** Builds the menu bar of the shell the tab area is shown in. */
    void create() {
        attachTo(tabHost.getShell());
    }

    /** Builds the menu bar and puts it on the shell. */
    void attachTo(Shell shell) {
        this.shell = shell;
        build();
    }

    void setSessionContext(SessionContext context) {
        this.tabHost = context;
    }

    ShortcutTable getShortcutTable() {
        return shortcutTable;
    }

    TabNavigator getTabNavigator() {
        return tabNavigator;
    }

    /**
     * Enables the tab-dependent entries the state names and disables the others; the Window menu
     * is shown or hidden with it.
     */
    void apply(ToolbarState state) {
        tabActions.forEach((action, item) -> WidgetUtils.setEnabled(item, state.has(action)));
        if (windowMenuItem != null && !windowMenuItem.isDisposed()) {
            windowMenuItem.setEnabled(state.has(ToolbarState.Action.WINDOW_MENU));
        }
    }

    void setConnectEnabled(boolean enabled) {
        WidgetUtils.setEnabled(connectItem, enabled);
    }

    void setImportEnabled(boolean enabled) {
        WidgetUtils.setEnabled(importItem, enabled);
    }

    void setExportEnabled(boolean enabled) {
        WidgetUtils.setEnabled(exportItem, enabled);
    }

    void setTasksEnabled(boolean enabled) {
        WidgetUtils.setEnabled(tasksItem, enabled);
    }

    void setShellEnabled(boolean enabled) {
        WidgetUtils.setEnabled(shellItem, enabled);
    }

    void setHelpEnabled(boolean enabled) {
        WidgetUtils.setEnabled(helpItem, enabled);
    }

    /** Paste follows the clipboard of the focused editor. */
    void setPasteEnabled(boolean enabled) {
        WidgetUtils.setEnabled(tabActions.get(ToolbarState.Action.EDIT), enabled);
    }

    /**
     * The edit entries follow the focused editor: Save needs a change that can be undone, Edit
     * needs something to paste or undo.
     */
    void updateEditActions(boolean canPaste, boolean canUndo) {
        WidgetUtils.setEnabled(tabActions.get(ToolbarState.Action.EDIT), canPaste || canUndo);
        WidgetUtils.setEnabled(tabActions.get(ToolbarState.Action.SAVE), canUndo);
    }

    /**
     * Entries are left out or disabled by licence feature, so a change of edition (after a licence
     * change or a sign-in) needs the menu bar built again.
     */
    void rebuildIfEditionChanged() {
        if (shell == null || shell.isDisposed()) {
            return;
        }
        if (!currentEdition().equals(builtForEdition)) {
            build();
        }
    }

    private static String currentEdition() {
        return String.valueOf(LicenseChecker.getEditionName());
    }

    private void build() {
        if (menuBar != null && !menuBar.isDisposed()) {
            menuBar.dispose();
        }
        tabActions.clear();
        builtForEdition = currentEdition();
        menuBar = new Menu(shell, SWT.BAR);
        buildFileMenu();
        buildTaskMenu();
        new EditMenuBuilder(appWindow, menuBar, () -> tabHost, shortcutTable).setupEditMenu();
        new DatabaseMenuBuilder(appWindow, menuBar, () -> tabHost, this::isTreeSelectionUsable).setupDatabaseMenu();
        buildCollectionMenu();
        new DocumentMenuBuilder(appWindow, menuBar, () -> tabHost).install();
        new GridFsMenuBuilder(appWindow, menuBar, () -> tabHost, this::isTreeSelectionUsable).setupGridFsMenu();
        if (!Platform.isMac()) {
            buildWindowMenu();
        }
        buildHelpMenu();
        shell.setMenuBar(menuBar);
    }

    /**
     * The Database and GridFS entries act on the connection tree, which belongs to the main
     * window; other windows leave them disabled.
     */
    private Boolean isTreeSelectionUsable() {
        return mainWindow;
    }

    private void buildFileMenu() {
        Menu menu = MenuFactory.createMenu(menuBar, "&File");
        ContextMenuItem connect = MenuFactory.createMenuItem(menu, "&Connect...");
        ShortcutUtils.setMenuAccelerator(connect, ActionIds.MAIN_MENU_FILE_CONNECT);
        connect.addSelectionListener(new ConnectionManagerMenuAction(this));
        connectItem = connect;
        ContextMenuItem shellEntry = MenuFactory.createMenuItem(menu, "Open Inte&lliShell");
        ShortcutUtils.setMenuAccelerator(shellEntry, ActionIds.MAIN_MENU_FILE_OPEN_INTELLISHELL);
        shellEntry.addSelectionListener(new ShellMenuAction(this));
        shellItem = shellEntry;
        MenuUtil.addSeparatorIfMissing(menu);
        importItem = MenuFactory.addItem(menu, "&Import...", () -> appWindow.runExport(tabHost.getClientHandle()), SWT.PUSH);
        exportItem = MenuFactory.addItem(menu, "&Export...", () -> appWindow.runExport(tabHost), SWT.PUSH);
        ContextMenuItem tasks = MenuFactory.createMenuItem(menu, "&Tasks");
        tasks.addSelectionListener(new TaskManagerMenuAction(this));
        tasksItem = tasks;
        if (!Platform.isMac()) {
            MenuUtil.addSeparatorIfMissing(menu);
            MenuFactory.createMenuItem(menu, mainWindow ? "E&xit" : "&Close Window")
                    .addSelectionListener(mainWindow ? new CloseShellListener(this)
                            : SelectionListener.widgetSelectedAdapter(e -> shell.close()));
        }
        shortcutTable.bindingFor(ActionIds.MAIN_MENU_FILE_CONNECT)
                .onInvoke(() -> appWindow.getConnectionApp().connectWithNewAllowed());
    }

    /** Save task and Save task as act on the active tab when it edits a task (an import, an export...). */
    private void buildTaskMenu() {
        Menu menu = MenuFactory.createMenu(menuBar, "&Task");
        ContextMenuItem save = MenuFactory.addItem(menu, "&Save task", () -> {
            if (activeTask() != null) activeTask().save();
        }, SWT.PUSH);
        ContextMenuItem saveAs = MenuFactory.addItem(menu, "Save task &as...", () -> {
            if (activeTask() != null) activeTask().saveAs();
        }, SWT.PUSH);
        menu.addListener(SWT.Show, e -> {
            save.setEnabled(activeTask() != null);
            saveAs.setEnabled(activeTask() != null);
        });
    }

    private ProcessTask activeTask() {
        AppTabItem item = tabHost == null ? null : tabHost.getActiveItem();
        return item != null && item.getContent() instanceof ProcessTask ? (ProcessTask) item.getContent() : null;
    }

    private void buildCollectionMenu() {
        Menu menu = MenuFactory.createMenu(menuBar, "&Collection");
        ContextMenuItem open = MenuFactory.createMenuItem(menu, "&Open Collection Tab");
        // bound like the tree's own entry, so a shortcut set in Preferences takes effect at once
        ShortcutUtils.bind(open, ActionIds.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        open.addSelectionListener(new ShellMenuSelectionAdapter(this));
        tabActions.put(ToolbarState.Action.QUERY, open);
        ContextMenuItem aggregate = MenuFactory.addFeatureItem(menu, "Open &Aggregation Editor",
                LicenseFeature.AGGREGATION_EDITOR, () -> appWindow.openAggregationEditor("shellMenu"));
        ShortcutUtils.bind(aggregate, ActionIds.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
        tabActions.put(ToolbarState.Action.AGGREGATE, aggregate);
        if (LicenseChecker.isAvailable(LicenseFeature.MAP_REDUCE)) {
            ContextMenuItem mapReduce = MenuFactory.createMenuItem(menu, "Open &Map-Reduce");
            ShortcutUtils.setMenuAccelerator(mapReduce, ActionIds.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
            mapReduce.setEnabled(LicenseChecker.hasFeature(LicenseFeature.MAP_REDUCE));
            mapReduce.addSelectionListener(new ActionOpenAction(this));
        }
        MenuUtil.addSeparatorIfMissing(menu);
        ContextMenuItem refresh = MenuFactory.createMenuItem(menu, "&Refresh");
        refresh.addSelectionListener(new RefreshTargetListener(this));
        tabActions.put(ToolbarState.Action.REFRESH, refresh);
        ContextMenuItem run = MenuFactory.createMenuItem(menu, "R&un");
        run.addSelectionListener(new SelectionListenerAdapter(this));
        tabActions.put(ToolbarState.Action.RUN, run);
        tabActions.put(ToolbarState.Action.EXPORT, MenuFactory.addItem(menu, "E&xport Documents...",
                () -> appWindow.runExport(tabHost), SWT.PUSH));
        tabActions.put(ToolbarState.Action.IMPORT, MenuFactory.addItem(menu, "Import &Documents...",
                () -> appWindow.runExport(tabHost.getClientHandle()), SWT.PUSH));
        MenuUtil.addSeparatorIfMissing(menu);
        ContextMenuItem clear = MenuFactory.createMenuItem(menu, "C&lear Collection");
        ShortcutUtils.setMenuAccelerator(clear, ActionIds.MAIN_MENU_COLLECTION_CLEAR);
        clear.addSelectionListener(new CutNodesAction(this));
        tabActions.put(ToolbarState.Action.EDIT, clear);
        ContextMenuItem serverInfo = MenuFactory.createMenuItem(menu, "Server &Info");
        serverInfo.addSelectionListener(new ShowPanelSelectionListener(this));
        tabActions.put(ToolbarState.Action.MONITORING, serverInfo);
    }

    private void buildWindowMenu() {
        Menu menu = MenuFactory.createMenu(menuBar, "&Window");
        windowMenuItem = menu.getParentItem();
        MenuFactory.createMenuItem(menu, "New &Tab Like This").addSelectionListener(new DispatchMenuAction(this));
        MenuUtil.addSeparatorIfMissing(menu);
        tabNavigator.next = MenuFactory.addItem(menu, "&Next Tab", () -> tabNavigator.select(1), SWT.PUSH);
        tabNavigator.previous = MenuFactory.addItem(menu, "&Previous Tab", () -> tabNavigator.select(-1), SWT.PUSH);
        MenuUtil.addSeparatorIfMissing(menu);
        MenuFactory.createMenuItem(menu, "Show / Hide &Toolbar").addSelectionListener(new ToggleToolbarAction(this));
        MenuFactory.createMenuItem(menu, "&Reset Layout").addSelectionListener(new ResetLayoutAction(this));
    }

    private void buildHelpMenu() {
        Menu menu = MenuFactory.createMenu(menuBar, "&Help");
        ContextMenuItem help = MenuFactory.createMenuItem(menu, "&Help for This Tab");
        help.addSelectionListener(new ShowHelpAction(this));
        helpItem = help;
        MenuFactory.createMenuItem(menu, "&Welcome Page").addSelectionListener(new WelcomePageAction(this));
        MenuUtil.addSeparatorIfMissing(menu);
        MenuFactory.createMenuItem(menu, "Collection Tab &Tutorial")
                .addSelectionListener(new LaunchProgramAction(this, Resources2.TUTORIAL_COLLECTION));
        MenuFactory.createMenuItem(menu, "&Support").addSelectionListener(new LaunchProgramAction(this, Resources2.SUPPORT));
        MenuUtil.addSeparatorIfMissing(menu);
        MenuFactory.addItem(menu, "&License...", () -> appWindow.openLicenseDialog(shell), SWT.PUSH);
        MenuFactory.addItem(menu, "Enter License &Key...",
                () -> ActivationWizard.importLicense(shell, new LicenseManager()), SWT.PUSH);
        MenuFactory.addItem(menu, "Sign &In...", this::signIn, SWT.PUSH);
        MenuFactory.addItem(menu, "Check for &Updates...", () -> new NamedThread(
                UpdateManager.getInstance()::performManualUpdateCheck, "Manual update check").start(), SWT.PUSH);
        if (LicenseChecker.isDevelopmentVersion()) {
            MenuFactory.addItem(menu, "Show Message Samples",
                    () -> SampleMessages.showAllSamples(appWindow.getTabs()), SWT.PUSH);
        }
        if (!Platform.isMac()) {
            MenuUtil.addSeparatorIfMissing(menu);
            MenuFactory.createMenuItem(menu, "&About").addSelectionListener(new OpenAboutAction(this));
        }
    }

    /** Window menu: shows or hides the global toolbar. */
    void toggleToolbar() {
        GlobalToolBarManager.toggleVisible();
    }

    /** Window menu: brings back the connection tree at its size and the global toolbar. */
    void resetLayout() {
        appWindow.expandTreeView();
        if (!GlobalToolBarManager.isToolBarVisible()) {
            GlobalToolBarManager.toggleVisible();
        }
    }

    void showWelcomePage() {
        appWindow.openWelcomeTab();
    }

    void openAbout() {
        LicenseEdition license = LicenseChecker.getLicense();
        String days = LicenseDialog.daysLeft(license);
        MessageDialogs.showInfo(shell, "About " + LicenseChecker.getProductName(),
                LicenseChecker.getProductName() + "\nVersion " + LicenseChecker.getAppVersion().getVersionString()
                        + "\nLicense: " + license.getDisplayInfoString() + (days.isEmpty() ? "" : " (" + days + ")"));
    }

    /**
     * Help menu: signs in to the account as the activation wizard's login page does. The browser
     * opens the account's sign-in page; when it cannot come back to the program, the user pastes
     * the login code it shows, and the dialog tells when the account service refuses it.
     */
    void signIn() {
        LoginFlow flow = new LoginFlow();
        PasteLoginCodeDialog dialog = new PasteLoginCodeDialog(shell, flow);
        try {
            AccountService.getAccountProvider().loginAsync(flow).whenComplete((result, error) -> WidgetUtils.asyncExec(() -> {
                if (error == null) {
                    LicenseChecker.refreshLicenseState();
                    dialog.close();
                }
            }));
        } catch (Exception e) {
            Logger.warn(e, "Sign-in could not start");
            MessageDialogs.showError(shell, "Sign In", "The sign-in could not start: " + e.getMessage());
            return;
        }
        dialog.open();
    }

    void showOptions() {
        ProxySettings.open(shell);
    }

    /**
     * Next Tab and Previous Tab of the Window menu. They are enabled while navigation is allowed
     * in the selected tab; cycling past the last tab to the first needs more than one tab.
     */
    final class TabNavigator {
        private ContextMenuItem next;
        private ContextMenuItem previous;
        private boolean cycling;

        void setEnabled(boolean enabled, boolean cycling) {
            this.cycling = cycling;
            WidgetUtils.setEnabled(next, enabled && cycling);
            WidgetUtils.setEnabled(previous, enabled && cycling);
        }

        void setCyclingEnabled(boolean cycling) {
            setEnabled(true, cycling);
        }

        /** Previous Tab; the home page turns it off as it has no tab history. */
        void setBackEnabled(boolean enabled) {
            WidgetUtils.setEnabled(previous, enabled);
        }

        /** Next Tab; the home page turns it off as it has no tab history. */
        void setForwardEnabled(boolean enabled) {
            WidgetUtils.setEnabled(next, enabled);
        }

        private void select(int step) {
            if (!cycling || tabHost == null || tabHost.isDisposed()) {
                return;
            }
            org.eclipse.swt.custom.CTabFolder folder = tabHost.getClientHandle();
            int count = folder.getItemCount();
            if (count > 1) {
                folder.setSelection((folder.getSelectionIndex() + step + count) % count);
            }
        }
    }
}
