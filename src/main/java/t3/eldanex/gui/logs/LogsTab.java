package t3.eldanex.gui.logs;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.cluster.view.ServerCommandTab;

/**
 * The server's recent log lines as it keeps them in memory (getLog "global"); refresh reads them
 * again.
 */
public final class LogsTab extends ServerCommandTab {

    /**
     * Use this method so that initialize() runs after construction; onTabSelected does nothing
     * until then.
     */
    public static LogsTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        LogsTab view = new LogsTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    private LogsTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection, "Server Log", new Document("getLog", "global"));
    }
}
