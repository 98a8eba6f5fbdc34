/*
 * Connections folder whose children are the AccessManager's connections, each wrapped in a
 * Resource.
 */
package app.explorer.nodes;

import java.util.ArrayList;
import java.util.List;

import t3.auth.AccessManager;
import app.sharing.Resource;

public class ManagerNode extends MongoNode {


    public ManagerNode(ConnectionFolder node) {
        super(node);
    }

    @Override
    protected List loadChildren() {
        var list = new ArrayList<>();
        var manager = AccessManager.getInstance();
        manager.getConnections().forEach(c -> list.add(new Resource(c)));
        return list;
    }

    @Override
    public String getName() {
        // countChildren counts cached non-folder nodes, so the number shows the state after the
        // last refresh, for example "Connections (3)".
        return "Connections ("+ countChildren()+")";
    }

}
