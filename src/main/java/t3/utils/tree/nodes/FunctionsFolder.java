package t3.utils.tree.nodes;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.groups.FunctionGroupNode;

/**
 * The stored functions folder as the menus see it.
 */
public class FunctionsFolder extends FunctionGroupNode {

    public FunctionsFolder(DatabaseNode database) {
        super(database);
    }
}
