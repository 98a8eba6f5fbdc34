package t3.utils.tree;

/**
 * A document node as the document menus see it.
 */
public abstract class DocumentNode extends ChangeEvent {

    protected DocumentNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
