package t3.utils.tree;

/**
 * A database child known by its namespace, "database.name".
 */
public abstract class NamedNode extends ItemNode {

    protected NamedNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public String getDescriptor() {
        return getDatabaseName() + "." + getName();
    }

    public void updateName(String newName) {
        rename(newName);
    }
}
