package t3.eldanex.gui.panels;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionManager;
import t3.utils.progress.ProgressJobFactory;

/**
 * The connection-level context the main window's controller builds next to its other services:
 * the factory its background jobs report progress through, the saved connections, and the shell
 * its dialogs open on (asked for each time, since the main shell is created after the services).
 */
public final class ConnectionPanel {

    private final ProgressJobFactory jobFactory;
    private final ConnectionManager connectionManager;
    private final Supplier<Shell> shellSupplier;

    public ConnectionPanel(ProgressJobFactory jobFactory, ConnectionManager connectionManager, Supplier<Shell> shellSupplier) {
        this.jobFactory = jobFactory;
        this.connectionManager = connectionManager;
        this.shellSupplier = shellSupplier;
    }
}
