package t3.utils.tree.groups;

import t3.utils.tree.FunctionNode;

/**
 * A stored function as the function menus see it.
 */
public class StoredFunctionNode extends FunctionNode {

    public StoredFunctionNode(String name, FunctionGroupNode folder) {
        super(name, folder);
    }
}
