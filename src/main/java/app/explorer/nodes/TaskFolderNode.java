/*
 * Folder node listing tasks as ItemTreeNode children. refresh rebuilds them from IdFormatter's
 * findAll when the node is local, and leaves the list empty otherwise. The name shows the count
 * from the last refresh, e.g. "My tasks (3)".
 */
package app.explorer.nodes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.tasks.IdFormatter;
import t3.items.Item;
import t3.utils.gui.icons.IconKey;

public class TaskFolderNode extends ContainerNode implements Visitable {
    /**
     * Keys are the loaded items, values their nodes, in load order.
     */
    protected final Map taskNodes = new LinkedHashMap();

    public TaskFolderNode(ConnectionFolder connectionFolderNode) {
        super(connectionFolderNode);
    }

    private List<Item> loadTasks() {
        if (isLocal()) {
            final List objects = IdFormatter.getInstance().findAll(null);
            return objects;

        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void refresh() {
        // Cleared before reloading, so tasks gone from the store disappear; before the first
        // refresh the folder is empty.
        taskNodes.clear();

        loadTasks()
                .forEach(slo -> {
                    taskNodes.put(slo, new ItemTreeNode(slo, this));
                });
    }



    @Override
    public String getName() {
        return (isLocal() ? "My" : "Shared") + " tasks (" + taskNodes.size() + ")";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.FolderTasks;
    }

    @Override
    public Collection getChildren() {
        // Returned in load order, not sorted by position as in the base class.
        return taskNodes.values();
    }

    /** The tasks are kept in taskNodes, not in the container's own child map. */
    @Override
    public boolean hasChildren() {
        return !taskNodes.isEmpty();
    }

    @Override
    public boolean acceptsChild(TreeNode2 node) {
        return node instanceof ItemTreeNode;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitTaskFolder(this);
    }
}
