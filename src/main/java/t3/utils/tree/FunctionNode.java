package t3.utils.tree;

import t3.utils.tree.groups.FunctionGroupNode;

/**
 * A stored function of a database (a document of system.js), under its functions folder.
 */
public class FunctionNode extends ProcedureItem {

    public FunctionNode(String name, FunctionGroupNode folder) {
        super(name, folder);
    }
}
