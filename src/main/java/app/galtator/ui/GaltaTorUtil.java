/*
 * Static helpers that decide whether change history may run for a connection and that switch it on
 * or off across the application. License edition and status, global AppSettings flags and
 * per-connection capabilities feed the checks. The refresh, reload and dispose paths persist
 * settings and close open history tabs; refresh and reload then re-expand the connection tree in
 * the background. showNotificationIfNeeded offers the enable dialog, stores the answer as a
 * preference, and on acceptance expands the tree down to the collection.
 */
package app.galtator.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseMenuOwner;
import app.sharing.Resource;
import t3.utils.LicenseChecker;
import t3.utils.LicenseEdition;
import t3.utils.NamedThread;
import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection3;
import app.utils.connman.ManagedConnection;
import t3.utils.properties.AppSettings;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.loading.NodeLoadResult;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.swt.tabs.AppTabItem;

/**
 * Small utils for the collection history
 */
public class GaltaTorUtil {

    /**
     * On the free edition every open history tab is closed and history is switched off; on an
     * active license a pending true enable request turns it on. The tree is re-expanded in either
     * case.
     */
    public static void refresh(){
        if(LicenseChecker.getInstance().getEdition() == LicenseEdition.FREE){
            for(GaltaTorTab tab : openTabs()){
                tab.getTabItem().dispose();
            }
            // The current flag is saved as previous before it is cleared, so the earlier choice is
            // kept.
            AppSettings.instance().setPreviousHistoryEnabled(AppSettings.instance().isHistoryEnabled());
            AppSettings.instance().setHistoryEnabled(false);
            AppSettings.instance().save();
        } else if (LicenseChecker.getLicense().getStatus().isActive()){
            Optional<Boolean> enable = AppSettings.instance().getPendingEnable();
            if(enable.isPresent() && enable.get()){
                AppSettings.instance().setHistoryEnabled(true);
                AppSettings.instance().save();
            }
        }
        runAfterExpansion(() -> {});
    }

    public static void reloadHistory() {
        AppSettings.instance().setHistoryEnabled(true);
        AppSettings.instance().save();
        runAfterExpansion(() -> {});
    }

    /**
     * Works like the free-edition branch of refresh, but also clears the whole connection tree and
     * does not re-expand it.
     */
    public static void clearAndDispose(){
        AppSettings.instance().setPreviousHistoryEnabled(AppSettings.instance().isHistoryEnabled());
        AppSettings.instance().setHistoryEnabled(false);
        AppSettings.instance().save();
        AppWindow.getInstance().getTreeWrapper().clearAll();
        for(GaltaTorTab tab : openTabs()){
            tab.getTabItem().dispose();
        }
    }

    /**
     * Null or disposed connection tabs are skipped; the list is empty when no history tab is open.
     */
    public static List<GaltaTorTab> openTabs(){
        List<GaltaTorTab> tabs = new ArrayList<>();
        for(ConnectionTab connectionTab : ConnectionTab.getAll()){
            if(connectionTab == null || connectionTab.isDisposed()){
                continue;
            }
            AppTabItem[] items = connectionTab.getItems();
            for (AppTabItem item : items) {
                TabContentComposite content = item.getContent();
                if(content instanceof GaltaTorTab){
                    tabs.add((GaltaTorTab) content);
                }
            }
        }
        return tabs;
    }

    /**
     * The dialog appears only when the collection is not suppressed, the stored answer is below
     * zero and history is globally off.
     */
    public static void showNotificationIfNeeded(Shell shell, ManagedConnection connection, String db, String collection){
        if(isNotificationSuppressed(connection, db, collection)){
            return;
        }
        if(AppSettings.instance().getPreferences().getInt("EnableGaltaTorNotificationKey_v2") < 0 && !AppSettings.instance().isHistoryEnabled()) {
            GaltaTorDialog dialog = new GaltaTorDialog(shell);
            int result = dialog.open();
            // Whatever code the dialog returns is stored, so any non-negative result keeps the
            // dialog from showing again.
            AppSettings.instance().getPreferences().putInt("EnableGaltaTorNotificationKey_v2", result);
            // A result of 0 enables history with the dialog's deletion and update choices, then
            // expands the tree to the collection; 1 disables history; any other code only stores
            // the answer.
            if(result == 0) {
                t3.utils.analytics.UsageTracker.INSTANCE.logGaltaTorEnabledViaSuggestDialog();
                AppSettings.instance().setHistoryEnabled(true);
                AppSettings.instance().setRecordDeletion(dialog.isRecordDeletion());
                AppSettings.instance().setRecordUpdate(dialog.isRecordUpdate());
                AppSettings.instance().save();
                runAfterExpansion(() -> expandToEntry(connection, db, collection));
            } else {
                if(result == 1){
                    AppSettings.instance().setHistoryEnabled(false);
                    AppSettings.instance().save();
                }
            }
        }
    }

    private static boolean isNotificationSuppressed(ManagedConnection connection, String db, String collection) {
        app.utils.connman.ConnectionCapabilities capabilities = connection.getConnection3().getCapabilities();
        // A missing per-collection setting counts as disabled, so suppression is the default until
        // a setting exists.
        boolean disabledCollection = connection.findSetting(db, collection).orElse(true);
        boolean sharedConnection = isSharedConnection(connection.getUuid());
        return !isHistoryEnabled() ||
            capabilities.isReadOnly() ||
            capabilities.isHistoryBlocked() ||
            disabledCollection ||
            sharedConnection;
    }

    /**
     * Asks the tree to re-expand each currently expanded database node, then runs the task on a
     * new thread once all expansions report back or one second passes.
     */
    private static void runAfterExpansion(Runnable runnable) {
        Object[] expandedElements = AppWindow.getInstance().getTreeWrapper().getViewer().getExpandedElements();
        List<DatabaseNode> expandedDbs = new ArrayList<>();
        for (Object element : expandedElements) {
            if (element instanceof DatabaseNode) {
                expandedDbs.add((DatabaseNode) element);
            }
        }
        // One count per expanded database; with none expanded the latch starts at zero and the
        // wait returns at once.
        CountDownLatch latch = new CountDownLatch(expandedDbs.size());
        for (DatabaseNode databaseNode : expandedDbs) {
            AppWindow.getInstance().getTreeWrapper().expandAsync(databaseNode, latch::countDown);
        }
        NamedThread namedThread = new NamedThread(() -> {

            try {
                try {
                    // The result of await is ignored, so the task still runs after a timeout or an
                    // interrupt.
                    latch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }

                runnable.run();
            }
            catch (Exception e) {
                Logger.error(e);
                Thread.currentThread().interrupt();
            }
        }, "Terminal statement executor");
        namedThread.start();
    }

    /**
     * Loads the database on the connection, then on the UI thread expands its node and the
     * collection's child node by one level.
     */
    private static void expandToEntry(ManagedConnection connection, String db, String collection) {
        connection.loadDatabase(db, e -> {
            WidgetUtils.runOnUi(() -> {
                DatabaseMenuOwner treeWrapper = AppWindow.getInstance().getTreeWrapper();
                DatabaseNode databaseNode = treeWrapper.getNodeFor(connection).getDatabaseNode(db);
                treeWrapper.getViewer().expandToLevel(databaseNode, 1);
                // Children are requested only when not yet loaded, and the callback does nothing
                // with the load result.
                if (!databaseNode.isChildrenLoaded()) {
                    databaseNode.loadChildren((Consumer<NodeLoadResult>) r -> {});
                }
                treeWrapper.getViewer().expandToLevel(databaseNode.getChildNode(collection), 1);

            });
        });
    }

    /**
     * History is allowed only outside read-only mode and outside demo mode.
     */
    public static boolean isHistoryEnabled(){
        return !LicenseChecker.getInstance().isReadOnlyMode() && !LicenseChecker.getInstance().isDemo();
    }
    /**
     * True only when the license allows history, the connection is not shared and it is not
     * restricted.
     */
    public static boolean isHistoryAvailable(Connection3 connection3, UUID connectionId){
        return isHistoryEnabled() &&
                !isSharedConnection(connectionId) &&
                !connection3.isRestricted();
    }

    /**
     * Same rule as isHistoryAvailable, with the connection and its id taken from the managed
     * connection.
     */
    public static boolean canCollect(ManagedConnection connection){
        Connection3 connection3 = connection.getConnection3();
        return isHistoryEnabled() &&
                !isSharedConnection(connection.getUuid()) &&
                !connection3.isRestricted();
    }

    /**
     * Adds the per-collection setting to canCollect; a missing setting counts as disabled, so the
     * result stays false until one exists.
     */
    public static boolean canCollectUnlessDismissed(ManagedConnection connection, String db, String collection){
        boolean disabledCollection = connection.findSetting(db, collection)
                .orElse(true);
        return canCollect(connection) && !disabledCollection;
    }

    public static boolean isCollectionRunning(ManagedConnection connection) {
        app.utils.connman.ConnectionCapabilities capabilities = connection.getConnection3().getCapabilities();
        // Connections that use history settings take the global flag; other connections run
        // unless the blocked capability is set.
        if(capabilities.usesHistorySettings()) {
            return AppSettings.instance().isHistoryEnabled();
        } else {
            return !capabilities.isHistoryBlocked();
        }
    }

    /**
     * The global paused setting is read only for running connections that use history settings;
     * otherwise the result is whether the capability reports the connection as pausable.
     */
    public static boolean isCollectionPaused(ManagedConnection connection) {
        app.utils.connman.ConnectionCapabilities capabilities = connection.getConnection3().getCapabilities();
        if(isCollectionRunning(connection) && capabilities.usesHistorySettings()) {
            return AppSettings.instance().isPausedSetting();
        } else {
            return capabilities.isPausable();
        }
    }

    /**
     * Mirrors isCollectionPaused, using the stopped setting and the stoppable capability.
     */
    public static boolean isCollectionStopped(ManagedConnection connection) {
        app.utils.connman.ConnectionCapabilities capabilities = connection.getConnection3().getCapabilities();
        if(isCollectionRunning(connection) && capabilities.usesHistorySettings()) {
            return AppSettings.instance().isStoppedSetting();
        } else {
            return capabilities.isStoppable();
        }
    }

    /**
     * A connection whose UUID is in the local registry store is never shared, even when a resource
     * is also registered for it.
     */
    public static boolean isSharedConnection(UUID connectionId){
        if(ConnectionManager.getInstance().getRegistry().getStore().getAll().stream()
                        .anyMatch(x -> x.getUuid().equals(connectionId))){
            return false;
        }
        Resource resource = ConnectionManager.getInstance().getRegistry().findResource(connectionId);
        // Otherwise it is shared only when a resource with a server id is registered for it.
        if(resource != null && resource.getId() != null){
            return true;
        }
        return false;
    }
}
