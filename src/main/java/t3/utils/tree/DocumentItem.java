package t3.utils.tree;

/**
 * A document shown in the tree under its collection; activating it does nothing.
 */
public abstract class DocumentItem extends ChangeEvent {

    protected DocumentItem(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
