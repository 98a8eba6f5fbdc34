/*
 * Holds shared drag-and-drop state for one explorer tree viewer. It keeps a random per-instance
 * prefix that tags drag data, extracts node keys, and creates the drag source and drop target
 * listeners that rely on both. It also maps connection folders to their RecentFolder entries and
 * writes entry lists back through ResourceRegistry.
 */
package app.explorer.nodes;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;

import t3.eldanex.gui.recent.RecentFolder;
import t3.eldanex.gui.recent.ResourceRegistry;
import app.sharing.ConflictResolution;

public class TreeDragDropHelper {
    /** Used to separate connections identifiers when drag operations occur. */
    private static final String SEPARATOR = "_";
    static final boolean ENABLED = false;

    /** Unique identifier to identify DnD operations on the same application window. */
    final String prefix;
    final TreeViewer tree;

    public TreeDragDropHelper(TreeViewer tree) {
        // Picks three random code points from 97 to 122, since the end of the range is exclusive.
        // These are the lowercase letters a to z, giving a prefix such as "kqx".
        prefix = new Random().ints(97 , 123)
                .limit(3L)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
        this.tree = tree;
    }

    /**
     * Returns the registry root for the local folder and the registry node of a ConnectionNode's
     * shared folder. Any other folder type gives null.
     */
    static RecentFolder resolveIcon(ConnectionFolder folder) {
        RecentFolder entry = null;
        if (folder instanceof LocalResourcesFolder) {
            entry = ResourceRegistry.getRoot();
        } else if (folder instanceof ConnectionNode) {
            entry = ResourceRegistry.getNodeFor(((ConnectionNode) folder).getSharedFolder());
        }
        return entry;
    }

    final String textOf(TreeNode2 node) {
        // Only a ResourceNode yields a key. Any other node returns null, which makes
        // ConnectionDragSource cancel the drag.
        return node instanceof ResourceNode ? ((ResourceNode) node).getKey() : null;
    }

    public DragSourceListener createDragSourceListener() {
        return new ConnectionDragSource(this);
    }

    public DropTargetListener createDropTargetListener() {
        return new ConnectionDropTarget(this, tree);
    }

    final void setItems(RecentFolder item, boolean copy, List list) {
        // For a move, the folder's current entries are first saved to the registry as their
        // containers. A null item saves an empty list.
        if (!copy) {
            Deque prev = new LinkedList();
            if (item != null)
                prev.addAll(item.getEntries());
            ResourceRegistry.saveAll(prev.stream().map((t) -> ((ConflictResolution)t).getContainer()).toList());
        }
        // The new list replaces the entries only when a folder entry exists.
        if (item != null)
            item.setEntries(list);
    }

}
