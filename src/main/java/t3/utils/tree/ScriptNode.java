package t3.utils.tree;

/**
 * A saved script of a database.
 */
public abstract class ScriptNode extends ChangeEvent {

    protected ScriptNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
