/*
 * Base for tabs bound to a saved connection id. It reads the id from a state store, opens the
 * connection through the application's connection controller, and hands the connection to a
 * callback. connectAndRun queues this work until the tab is shown, while runWithConnection posts
 * it asynchronously for an id already known. An id missing from the ConnectionManager is marked
 * pending and the tab's content disabled.
 */
package t3.utils.swt.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.ConnectionController;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ui.ConnectionMessages;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.WidgetUtils;

public abstract class BaseTab extends ConnectionPanel {

    public BaseTab(Composite parent, int style, Connection2 connection) {
        super(parent, style, connection);
    }

    /**
     * Must be called before the tab is initialized, since runWhenVisible throws
     * IllegalStateException afterwards. The lookup then runs with the queued actions on
     * activation, and the callback is skipped when it is null or no connection results.
     */
    protected final void connectAndRun(t3.utils.layout.StateStore store, Consumer callback, String dbName) {
        runWhenVisible(() -> {
            Connection2 conn = resolveConnection(store, dbName);
            if (conn != null && callback != null)   callback.accept(conn);
        });
    }

    /**
     * Returns null at once when the store has no connectionId; a stored value must be a String in
     * UUID form, or the cast or UUID.fromString throws.
     */
    protected final Connection2 resolveConnection(t3.utils.layout.StateStore store, String dbName) {
        Object uid = store.getProperty("connectionId");
        if (uid == null)  return null;
        UUID connId = UUID.fromString((String)uid);
        ConnectionController cf = AppWindow.getInstance().getConnectionApp();
        // An id already marked pending disables the content and returns before binding, so no
        // failure dialog is shown again for it.
        if (cf.isPendingConnectionId(connId)) {
            disableContent();
            return null;
        }

        // Binding happens before the manager lookup, so the tab carries the id even when the open
        // then fails.
        bindConnection(connId);

        Connection2 conn;
        if (ConnectionManager.getInstance().contains(connId)) {
            // A known id whose open returns null shows the missing-connection dialog and returns
            // null without marking the id pending.
            if ((conn = AppWindow.getInstance().getConnectionApp().openConnectionById(connId, false)) != null) {
                setConnection(conn);
                return conn;
            }
            else   MessageDialogs.show(AppWindow.getShell(),
                                       ConnectionMessages.titleForMissing(dbName),
                                       ConnectionMessages.messageForMissing(dbName));
        }
        else {
            // An unknown id is marked pending before the failure dialog, so later resolves for the
            // same id stop at the pending check.
            cf.addPendingConnectionId(connId);
            disableContent();
            MessageDialogs.show(AppWindow.getShell(),
                                ConnectionMessages.titleForFailure(dbName),
                                ConnectionMessages.messageForFailure(dbName));
        }
        return null;
    }

    /**
     * The tab was made or brought to the front: the actions it queued until it is shown run
     * once it is the selected tab's content.
     */
    protected void activate() {
        onActivated();
    }

    @Override
    protected void open(t3.utils.layout.StateStore store) {
        // Without a connection, opening from the store does nothing.
        if (getConnection() != null)   super.open(store);
    }

    /**
     * Runs later on the UI thread through runAsync, with no pending check. For a known id the
     * callback receives whatever openConnectionById returns; for an unknown id only the failure
     * dialog is shown.
     */
    protected void runWithConnection(UUID id, Consumer callback, String dbName) {
        WidgetUtils.runAsync(new Runnable() {
            public void run() {
                bindConnection(id);

                Connection2 conn;
                if (ConnectionManager.getInstance().contains(id)) {
                    conn = AppWindow.getInstance().getConnectionApp().openConnectionById(id, false);
                    setConnection(conn);
                    callback.accept(conn);
                }
                else   MessageDialogs.show(AppWindow.getShell(),
                                           ConnectionMessages.titleForFailure(dbName),
                                           ConnectionMessages.messageForFailure(dbName));
            }
        });
    }
}
