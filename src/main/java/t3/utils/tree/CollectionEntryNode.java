package t3.utils.tree;

/**
 * An entry listed under a collection (other than its indexes).
 */
public abstract class CollectionEntryNode extends ChangeEvent {

    protected CollectionEntryNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
