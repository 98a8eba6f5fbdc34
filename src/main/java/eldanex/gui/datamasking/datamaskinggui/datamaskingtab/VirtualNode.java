package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Groups the sub-fields or the array indices of a field in the tree; it masks nothing itself.
 */
class VirtualNode extends StageNode {

    private final VirtualNodeKind virtualType;

    private MaskingField owner;

    VirtualNode(VirtualNodeKind virtualType) {
        this.virtualType = virtualType;
    }

    VirtualNodeKind getVirtualType() {
        return virtualType;
    }

    /** The field whose sub-fields or indices this node groups; it is also the node's parent. */
    void setOwner(MaskingField owner) {
        this.owner = owner;
        this.parent = owner;
    }

    @Override
    public boolean isVirtual() {
        return true;
    }

    @Override
    public StageNode getLogicalParent() {
        return owner;
    }

    @Override
    public StageNode setParentNode(StageNode node) {
        this.parent = node;
        return this;
    }

    @Override
    public void addChild(MaskingField node) {
        children.add(node);
    }

    void addChildAt(int index, MaskingField node) {
        children.add(index, node);
    }

    /** The flags belong to fields, so they are handed to the grouped fields. */
    @Override
    public void setIgnoreChildren(boolean value) {
        for (StageNode child : getChildren()) {
            child.setIgnoreChildren(value);
        }
    }

    @Override
    public void setIgnoreIndices(boolean value) {
        for (StageNode child : getChildren()) {
            child.setIgnoreIndices(value);
        }
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("virtualType", virtualType.toString());
        map.put("children", children.stream().map(StageNode::toMap).collect(Collectors.toList()));
        return map;
    }

    /** Rebuilds a saved virtual node with its fields under the given owner. */
    static VirtualNode restore(Map map, MaskingField owner) {
        VirtualNodeKind kind = VirtualNodeKind.fromString((String) map.get("virtualType"))
                .orElseThrow(() -> new IllegalArgumentException("Unknown virtual node " + map.get("virtualType")));
        VirtualNode node = new VirtualNode(kind);
        node.setOwner(owner);
        owner.children.add(node);
        Object saved = map.get("children");
        if (saved != null) {
            for (Object child : (List) saved) {
                MaskingField field = MaskingField.fromMap((Map) child);
                node.children.add(field);
                field.setParent(node);
            }
        }
        return node;
    }
}
