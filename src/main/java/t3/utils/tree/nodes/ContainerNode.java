package t3.utils.tree.nodes;

import java.util.List;

import t3.utils.tree.loading.NodeLoadResult;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;

/**
 * A folder under a database (collections, views, buckets, system collections, functions, users,
 * roles). Its items are filled when the database loads its children.
 */
public abstract class ContainerNode extends NodeLoadResult {

    private boolean loaded;

    protected ContainerNode(String name, DatabaseNode database) {
        super(name, database);
    }

    public DatabaseNode getDatabase() {
        return (DatabaseNode) getParent();
    }

    public DatabaseNode getDatabaseNode() {
        return getDatabase();
    }

    public String getDatabaseName() {
        return getDatabase().getName();
    }

    @Override
    protected String getColorKey() {
        return "$" + getName();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public List<? extends ConnectionNode2> getItems() {
        return getChildren();
    }

    public int getItemCount() {
        return getChildren().size();
    }

    public int getChildCount() {
        return getChildren().size();
    }
}
