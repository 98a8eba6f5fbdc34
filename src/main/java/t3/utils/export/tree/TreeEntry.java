package t3.utils.export.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.model.ResourceType;

/**
 * A node of a check box tree of document fields (the SQL export's field mapping, for example):
 * whether it is ticked, whether the user added it by hand (a custom field), its children, and the
 * expanded and selected state the tree viewer restores. The root has no field; a node's path is
 * the dotted names from the root down.
 */
public abstract class TreeEntry {

    private ResourceType checkState;
    private final boolean custom;
    private TreeEntry parent;
    private final List<TreeEntry> children = new ArrayList<>();
    protected boolean expandedState;
    protected boolean selectedState;

    protected TreeEntry(ResourceType checkState, boolean custom) {
        this.checkState = checkState;
        this.custom = custom;
    }

    public abstract String getFieldName();

    public abstract String getDisplayName();

    public abstract void setFieldName(String name);

    /** Whether the other entry shows the same field with the same choices (children not compared). */
    public abstract boolean isEquivalentTo(TreeEntry comparedTo);

    public abstract Map toMap();

    public abstract TreeEntry copy();

    /** Rebuilds a tree from a map its root's toMap wrote, by the map's "type". */
    public static TreeEntry restoreFromMap(Map map) {
        Object type = map.get("type");
        if ("SQLFieldTreeEntry".equals(type)) {
            return SqlFieldTreeEntry.fromMap(map);
        }
        throw new IllegalArgumentException("Unknown tree entry type: " + type);
    }

    public ResourceType getCheckState() {
        return checkState;
    }

    public void setCheckState(ResourceType checkState) {
        this.checkState = checkState;
    }

    public boolean isCustom() {
        return custom;
    }

    public TreeEntry getParent() {
        return parent;
    }

    /** The live list of children; sorting it reorders the tree. */
    public List getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public void addChild(TreeEntry child) {
        child.parent = this;
        children.add(child);
    }

    /** The child with the field name, or null. */
    public TreeEntry findChild(String name) {
        for (TreeEntry child : children) {
            if (child.getFieldName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** Every entry below this one, parents before their children. */
    public List getDescendants() {
        List<TreeEntry> result = new ArrayList<>();
        for (TreeEntry child : children) {
            result.add(child);
            result.addAll(child.getDescendants());
        }
        return result;
    }

    /** The dotted field names from the root down to this entry, e.g. "address.city". */
    public String getPath() {
        if (parent == null) {
            return getFieldName();
        }
        String parentPath = parent.getPath();
        return parentPath == null || parentPath.isEmpty() ? getFieldName() : parentPath + "." + getFieldName();
    }
}
