package t3.utils.swt.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.NodeKind;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.swt.WidgetUtils;

/**
 * Tab content that works on a MongoDB connection: the SQL, index manager, schema, stored
 * functions and collection history tabs. It keeps the connection and the tab's title prefix,
 * saves both into the tab's descriptor, and on restore opens the saved connection again before
 * the tab does its work.
 */
public abstract class ConnectionPanel extends TabContentComposite {

    /** Descriptor key of the saved connection's id. */
    protected static final String CONNECTION_ID = "connectionId";
    private static final String TITLE = "title";
    private static final String TITLE_PREFIX = "titlePrefix";

    private Connection2 connection;
    private UUID connectionId;
    private String titlePrefix = "";
    private boolean restoring;
    private boolean dirty;

    public ConnectionPanel(Composite parent, int style, Connection2 connection) {
        super(parent, style);
        setConnection(connection);
    }

    // ---------------------------------------------------------------- connection

    public Connection2 getConnection() {
        return connection;
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
        if (connection != null) {
            connectionId = connection.getId();
        }
    }

    /** Remembers which connection the tab belongs to, before it is open. */
    protected void bindConnection(UUID id) {
        connectionId = id;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /** A tab can open its collection only while its connection is up. */
    protected boolean canOpen() {
        return isConnected();
    }

    public boolean isReadOnly() {
        return connection != null && connection.isReadOnly();
    }

    /**
     * Opens the connection saved in the descriptor; null when none is saved or it cannot be
     * opened.
     */
    protected Connection2 restoreConnection(BaseTabDescriptor state) {
        Object id = state.get(CONNECTION_ID);
        if (id == null || id.toString().isEmpty()) {
            return null;
        }
        UUID uuid = UUID.fromString(id.toString());
        bindConnection(uuid);
        Connection2 opened = AppWindow.getInstance().getConnectionApp().openConnectionById(uuid, false);
        if (opened != null) {
            setConnection(opened);
        }
        return opened;
    }

    /** Opens the saved connection once the tab is shown and hands it on when it opened. */
    protected void restoreConnection(BaseTabDescriptor state, Consumer<Connection2> onOpened) {
        runWhenReady(() -> {
            Connection2 opened = restoreConnection(state);
            if (opened != null) {
                onOpened.accept(opened);
            }
        });
    }

    protected void restoreWith(BaseTabDescriptor state, Consumer<Connection2> onOpened) {
        restoreConnection(state, onOpened);
    }

    protected void reconnect(BaseTabDescriptor state, Consumer<Connection2> onOpened) {
        restoreConnection(state, onOpened);
    }

    /**
     * The database the tab works on, or null for a tab of a whole connection. Tabs name this
     * getDatabaseName or getDatabase; each defaults to the next.
     */
    public String getDatabaseName() {
        return getDatabase();
    }

    public String getDatabase() {
        return null;
    }

    /** The collection (or view) the tab works on, or null; see getDatabaseName. */
    public String getCollectionName() {
        return getCollection();
    }

    public String getCollection() {
        return null;
    }

    // ---------------------------------------------------------------- saved state

    /** Writes the connection and the title into the descriptor. */
    protected void saveBaseState(BaseTabDescriptor state) {
        storeConnectionState(state);
        storeTabState(state);
        storeTitleState(state);
    }

    protected void captureBase(BaseTabDescriptor state) {
        saveBaseState(state);
    }

    protected void storeConnectionState(BaseTabDescriptor state) {
        state.put(CONNECTION_ID, connectionId == null ? "" : connectionId.toString());
    }

    protected void storeTabState(BaseTabDescriptor state) {
        state.put(TITLE, getTitle());
    }

    protected void storeTitleState(BaseTabDescriptor state) {
        state.put(TITLE_PREFIX, titlePrefix);
    }

    /** The tab's colour is kept with its view. */
    protected void storeViewState(BaseTabDescriptor state) {
        AppTabItem item = getAppTabItem();
        if (item != null && item.getTabColor() != null) {
            org.eclipse.swt.graphics.RGB rgb = item.getTabColor().getRGB();
            state.put("color", (rgb.red << 16) | (rgb.green << 8) | rgb.blue);
        }
    }

    protected void loadTabState(BaseTabDescriptor state) {
        String title = state.get(TITLE);
        if (title != null) {
            setTitle(title);
        }
    }

    private boolean registered;

    protected void loadTitleState(BaseTabDescriptor state) {
        String prefix = state.get(TITLE_PREFIX);
        if (prefix != null) {
            titlePrefix = prefix;
        }
    }

    /** Registers the tab's current descriptor, so the session can bring it back. */
    protected void persistState() {
        registerForRestore();
    }

    protected void registerTab() {
        registered = true;
        registerForRestore();
    }

    protected void updateState() {
        persistState();
    }

    /** Changes made while the tab is being built (before registerTab) are saved once it registers. */
    public void updateTabState() {
        if (registered) {
            persistState();
        }
    }

    protected void markRestoring() {
        restoring = true;
    }

    protected void markRestored() {
        restoring = false;
    }

    public boolean isRestoring() {
        return restoring;
    }

    // ---------------------------------------------------------------- title and tab

    public AppTabItem getAppTabItem() {
        return getTabItem();
    }

    /** The folder whose tab switches the tab listens to. */
    protected CTabFolder getCollectionNameTab() {
        return getTabFolder();
    }

    protected Control getTabControl() {
        return this;
    }

    protected Control getHelpParent() {
        return getShell();
    }

    public String getTitlePrefix() {
        return titlePrefix;
    }

    public void setTitlePrefix(String prefix) {
        titlePrefix = prefix == null ? "" : prefix;
    }

    protected void setTabText(String text) {
        setTitle(text);
        AppTabItem item = getAppTabItem();
        if (!WidgetUtils.isDisposed(item)) {
            item.setText(text);
        }
    }

    /** Shows the prefix and the title on the tab. */
    public void updateTitle() {
        setTabText(titlePrefix + getTitle());
    }

    /** Titles the tab with the prefix and the name of the collection or view it shows. */
    protected void updateTitle(String name, NodeKind kind, String prefix) {
        setTitlePrefix(prefix);
        setTabText(prefix + name);
    }

    /** Tells the window that the tab's state changed, so menus and tool bars follow. */
    protected void fireTabChanged() {
        notifyListeners(SWT.Modify, new Event());
    }

    public void updateActions() {
        fireTabChanged();
    }

    protected void updateToolbarState() {
        fireTabChanged();
    }

    protected void refreshTab() {
        layout(true, true);
        redraw();
    }

    /** Closes the tab with its content. */
    protected void closeTab() {
        AppTabItem item = getAppTabItem();
        dispose();
        if (!WidgetUtils.isDisposed(item)) {
            item.dispose();
        }
    }

    // ---------------------------------------------------------------- unsaved changes

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** True when there is nothing unsaved or the user agrees to drop it. */
    protected boolean confirmDiscardChanges() {
        return !isDirty() || MessageDialogs.confirm(getShell(), "Discard changes",
                "The tab has unsaved changes. Do you want to discard them?", "Discard");
    }

    /** The tab now shows the item; once it is saved the tab has nothing unsaved. */
    protected void rememberItem(Object item, boolean saved) {
        if (saved) {
            setDirty(false);
        }
    }

    // ---------------------------------------------------------------- running work

    protected void runLater(Runnable runnable) {
        WidgetUtils.runAsync(this, runnable);
    }

    protected void runOnUi(Runnable runnable) {
        WidgetUtils.runOnWidget(this, runnable);
    }

    /** Runs once the tab has been shown: queued before, right away (on the UI thread) after. */
    protected void runWhenReady(Runnable runnable) {
        if (isInitialized()) {
            runLater(runnable);
        } else {
            runWhenVisible(runnable);
        }
    }

    protected void setWidgetKey(Widget widget, String key) {
        setWidgetName(widget, key);
    }

    /** Hook of the restore: the tab is opened with the values it was rebuilt with. */
    protected void open(t3.utils.layout.StateStore store) {
        runPendingActions();
    }
}
