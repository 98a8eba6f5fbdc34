package app.explorer.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Accepts resource nodes dragged within the same window (the text names the window's prefix and
 * the dragged keys) onto a folder that takes them, and moves them there. Off while the helper's
 * ENABLED switch is off.
 */
class ConnectionDropTarget extends ViewerDropAdapter {

    final TreeDragDropHelper owner;

    ConnectionDropTarget(TreeDragDropHelper owner, TreeViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        if (!TreeDragDropHelper.ENABLED || !(target instanceof TreeNode2 node)) {
            return false;
        }
        Object selected = owner.tree.getStructuredSelection().getFirstElement();
        return selected instanceof TreeNode2 source && source != node
                && DropHelper.canDropOn(node, source, String.valueOf(getCurrentLocation()));
    }

    /**
     * Every dragged node whose key is in the text is moved under the target folder, or under the
     * folder holding the target when the target is an item.
     */
    @Override
    public boolean performDrop(Object data) {
        if (!(data instanceof String text) || !text.startsWith(owner.prefix + "_")
                || !(getCurrentTarget() instanceof TreeNode2 target)) {
            return false;
        }
        List<String> keys = Arrays.asList(text.substring(owner.prefix.length() + 1).split("_"));
        TreeNode2 folder = target instanceof ContainerNode || target.getParent() == null ? target : target.getParent();
        List<ResourceNode> moved = new ArrayList<>();
        for (Object o : owner.tree.getStructuredSelection().toList()) {
            if (o instanceof ResourceNode node && keys.contains(node.getKey())) {
                node.replaceParent(folder, folder);
                moved.add(node);
            }
        }
        owner.tree.refresh();
        return !moved.isEmpty();
    }
}
