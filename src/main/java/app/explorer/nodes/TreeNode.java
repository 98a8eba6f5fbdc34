package app.explorer.nodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A node that holds its own list of children: the top-level folders of My Resources (local, shared
 * folders, invitations, Quick Share requests) and the placeholders under them.
 */
public abstract class TreeNode extends TreeNode2 {

    /** Synchronized; iterating it needs its lock. */
    protected final List<TreeNode2> children = Collections.synchronizedList(new ArrayList<>());

    private String name;

    /** A top-level node: it has no parent. */
    protected TreeNode(String name) {
        super(null);
        this.name = name;
    }

    protected TreeNode(TreeNode parent) {
        super(parent);
    }

    /** Parents of these nodes are always nodes of this kind. */
    @Override
    public TreeNode getParent() {
        return (TreeNode) super.getParent();
    }

    @Override
    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public Collection getChildren() {
        synchronized (children) {
            return new ArrayList<>(children);
        }
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    /** Top-level folders hold shared resources unless they say otherwise. */
    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
