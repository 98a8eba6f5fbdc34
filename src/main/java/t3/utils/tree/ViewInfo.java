package t3.utils.tree;

/**
 * A view as schema analysis and export see it: a readable source in a database.
 */
public abstract class ViewInfo extends ViewNode {

    protected ViewInfo(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public DatabaseNode getDatabase() {
        return getDatabaseNode();
    }
}
