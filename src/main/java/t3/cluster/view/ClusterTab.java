package t3.cluster.view;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;

/**
 * The replica set of the server: its members, their states, health and optimes, as the server
 * reports them (replSetGetStatus). A server that is no replica set member answers with an error,
 * which the tab shows.
 */
public final class ClusterTab extends ServerCommandTab {

    /**
     * Use this method so that initialize() runs after construction; onTabSelected does nothing
     * until then.
     */
    public static ClusterTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        ClusterTab view = new ClusterTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    private ClusterTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection, "Replica Set Status", new Document("replSetGetStatus", 1));
    }
}
