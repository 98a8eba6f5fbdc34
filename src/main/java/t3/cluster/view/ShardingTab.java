package t3.cluster.view;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;

/**
 * The shards of a sharded cluster as its router reports them (listShards): each shard's name,
 * hosts and state. A server that is no mongos answers with an error, which the tab shows.
 */
public final class ShardingTab extends ServerCommandTab {

    /**
     * Use this method so that initialize() runs after construction; onTabSelected does nothing
     * until then.
     */
    public static ShardingTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        ShardingTab view = new ShardingTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    private ShardingTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection, "Sharding Status", new Document("listShards", 1));
    }
}
