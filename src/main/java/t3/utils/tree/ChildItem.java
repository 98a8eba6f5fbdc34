package t3.utils.tree;

/**
 * A database child as the copy and drop actions see it: something that belongs to a database.
 */
public abstract class ChildItem extends ChangeEvent {

    protected ChildItem(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public DatabaseNode getDatabase() {
        return getDatabaseNode();
    }
}
