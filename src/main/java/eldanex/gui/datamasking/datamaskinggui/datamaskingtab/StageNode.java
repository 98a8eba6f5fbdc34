package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node of the masking tree: a field ({@link MaskingField}) or a grouping of a field's sub-fields
 * or array indices ({@link VirtualNode}). Every node of one tree reports to the same
 * {@link MaskingTab}.
 */
public abstract class StageNode {

    protected StageNode parent;

    protected final List<StageNode> children = new ArrayList<>();

    private MaskingTab baseTreeComposite;

    public StageNode getParent() {
        return parent;
    }

    public MaskingTab getBaseTreeComposite() {
        return baseTreeComposite;
    }

    public void setBaseTreeComposite(MaskingTab baseTreeComposite) {
        this.baseTreeComposite = baseTreeComposite;
    }

    public List<StageNode> getChildren() {
        return new ArrayList<>(children);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /** Whether this node is the tree's root, the field standing for the whole document. */
    public boolean isRoot() {
        return parent == null;
    }

    /** Whether this node sits directly below the root. */
    public boolean isTopLevel() {
        return parent != null && parent.isRoot();
    }

    public abstract boolean isVirtual();

    /** The nearest ancestor that is a field, skipping virtual nodes. */
    public abstract StageNode getLogicalParent();

    public abstract StageNode setParentNode(StageNode node);

    public abstract void addChild(MaskingField node);

    public abstract void setIgnoreChildren(boolean value);

    public abstract void setIgnoreIndices(boolean value);

    public abstract Map toMap();
}
