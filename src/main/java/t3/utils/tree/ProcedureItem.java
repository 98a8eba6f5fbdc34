package t3.utils.tree;

/**
 * A stored procedure-like item of a database as the menus see it: a stored function.
 */
public abstract class ProcedureItem extends ChildNode {

    protected ProcedureItem(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
