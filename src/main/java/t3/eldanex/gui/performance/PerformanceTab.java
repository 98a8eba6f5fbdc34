package t3.eldanex.gui.performance;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.cluster.view.ServerCommandTab;

/**
 * Where the server spends its time: the read, write, lock and command counts and times of each
 * collection since the server started (top). Refresh reads the current totals.
 */
public final class PerformanceTab extends ServerCommandTab {

    /**
     * Use this method so that initialize() runs after construction; onTabSelected does nothing
     * until then.
     */
    public static PerformanceTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        PerformanceTab view = new PerformanceTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    private PerformanceTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection, "Performance", new Document("top", 1));
    }
}
