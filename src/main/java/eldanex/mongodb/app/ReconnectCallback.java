package eldanex.mongodb.app;

import java.util.HashSet;
import java.util.function.BiConsumer;

import app.utils.connman.MongoConnection;
import t3.utils.ui.UiExecutor;

/**
 * Receives the old and the new connection once a reconnect has finished, and swaps the tree node
 * on the UI thread, restoring the expanded paths and the selection taken before the reconnect. A
 * failed reconnect passes a null new connection, which leaves the tree unchanged.
 */
class ReconnectCallback implements BiConsumer<MongoConnection, MongoConnection> {
    final ConnectionController controller;
    final HashSet<String> previousPaths;
    final Object previousSelection;

    ReconnectCallback(ConnectionController controller, HashSet<String> previousPaths, Object previousSelection) {
        this.controller = controller;
        this.previousPaths = previousPaths;
        this.previousSelection = previousSelection;
    }

    @Override
    public void accept(MongoConnection oldConnection, MongoConnection newConnection) {
        UiExecutor.asyncExec(() -> controller.replaceConnection(oldConnection, newConnection, previousPaths, previousSelection));
    }
}
