package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a field tree in pre-order (a node before its children, children in order).
 */
public class ColumnInfo {

    private final DocumentField2 root;

    public ColumnInfo(DocumentField2 root) {
        this.root = root;
    }

    public List preOrderTraversal(DocumentField2 start) {
        List result = new ArrayList();
        visit(start == null ? root : start, result);
        return result;
    }

    private void visit(DocumentField2 node, List result) {
        if (node == null)
            return;
        result.add(node);
        for (DocumentField2 child : (List<DocumentField2>) node.getChildren()) {
            visit(child, result);
        }
    }
}
