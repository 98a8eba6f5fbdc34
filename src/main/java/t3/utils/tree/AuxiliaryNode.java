package t3.utils.tree;

/**
 * A node that only carries information (no actions of its own beyond the auxiliary menu).
 */
public abstract class AuxiliaryNode extends ConnectionNode2 {

    protected AuxiliaryNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
