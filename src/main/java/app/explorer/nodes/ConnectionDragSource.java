/*
 * Provides drag data for the explorer tree. On drag start it collects the keys of the selected
 * nodes, and when data is requested it sends them as one text string tagged with the helper's
 * window prefix.
 */
package app.explorer.nodes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class ConnectionDragSource extends DragSourceAdapter {

    final TreeDragDropHelper owner;
    /** Connections currently being dragged. */
    final List<String> dragged = new ArrayList<>();

    ConnectionDragSource(TreeDragDropHelper owner) {
        this.owner = owner;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // Load connections being dragged
        dragged.clear();
        TreeNode2 prev = null;

        for (var next : (List<TreeNode2>) owner.tree.getStructuredSelection().toList()) {
            var text = owner.textOf(next);
            // The drag is allowed only if every selected node has the same class and yields a key.
            // For example, a connection selected together with a node of another class cancels the
            // whole drag.
            if ((prev != null && !prev.getClass().equals(next.getClass())) || text == null) {
                // if we get here, drag operation is cancelled
                dragged.clear();
                event.doit = false;
                return;
            }
            dragged.add(text);
            prev = next;
        }

        // An empty selection gives no drag.
        event.doit = !dragged.isEmpty();
    }

    public void dragSetData(DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            // With prefix "abc" and keys k1 and k2, the data sent is "abc_k1_k2".
            var keys = owner.prefix + "_" + String.join("_", dragged);
            event.data = keys;
        }
    }
}
