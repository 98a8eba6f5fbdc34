/*
 * Closes a connection when the widget it is registered on is disposed, so the connection's
 * lifetime follows that widget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection2;
import t3.utils.connman.servers.ReplicaQuery;

/**
 * Holds the connection, its query handle and the window, all fixed at construction.
 */
class ConnectionDisposeListener implements DisposeListener {

    final Connection2 connection;
    final ReplicaQuery handle;
    final AppWindow appWindow;

    ConnectionDisposeListener(final AppWindow appWindow_, final Connection2 connection_,
                              final ReplicaQuery handle_) {
        appWindow = appWindow_;
        connection = connection_;
        handle = handle_;
    }

    @Override
    public void widgetDisposed(final DisposeEvent e) {
        // The connection is closed only when both it and the handle were supplied; if either is
        // null, disposal does nothing.
        if (connection != null && handle != null) {
            connection.close();
        }
    }
}
