package app.explorer.nodes;

import java.util.ArrayList;
import java.util.List;

import app.eldanex.gui.AppWindow;
import app.utils.connman.BinaryLoadTask;

/**
 * Checks whether tree nodes may be dropped and confirms replace and move operations.
 */
public class DropHelper {

    /**
     * Asks first about replaced items, then about moved ones; if the first is declined the second
     * is never asked.
     */
    static boolean confirmReplaceAndMove(BinaryLoadTask task, List replaced, List moved) {
        return task.confirm(new ArrayList(replaced), AppWindow.getShell(), "Replacing")
                && task.confirm(new ArrayList(moved), AppWindow.getShell(), "Moving");
    }

    /**
     * Can the source be dropped on the target?
     * @param target The node dropped on.
     * @param source The dragged node.
     * @param movedTo The drop location; null means no drop.
     * @return true if possible.
     */
    public static boolean canDropOn(final TreeNode2 target,
                                    final TreeNode2 source,
                                    final String movedTo) {
        if (movedTo == null) {
            return false;
        }
        // Nodes from an AccessManagerFolder tree can never be dragged anywhere.
        if (source.getRootNode() instanceof AccessManagerFolder) {
            return false;
        }
        // Nodes of the same class may be dropped on each other; otherwise the target must be a
        // container that accepts the source.
        return target.getClass().equals(source.getClass())
                || (target instanceof ContainerNode c && c.acceptsChild(source));
    }

}
