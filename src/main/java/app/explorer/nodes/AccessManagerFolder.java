/*
 * Builds the read-only Access Manager branch of the explorer tree. Unlike its base class, refresh
 * ignores the type filter and always replaces the children with one ManagerNode, then refreshes
 * it. The folder reports itself as neither local nor editable, maps only the MongoDB connection
 * type to that node, and sends visitors to visitResourceInfo.
 */
package app.explorer.nodes;

import app.sharing.ItemType;
import t3.utils.gui.icons.IconKey;

public class AccessManagerFolder extends ConnectionFolder implements Visitable {
    private static final String ACCESS_MANAGER_NAME = "Access Manager Resources";
    private ManagerNode managerNode;

    public AccessManagerFolder(ItemType p_typeFilter) {
        super(ACCESS_MANAGER_NAME, p_typeFilter);
        refresh();
    }


    @Override
    public void refresh() {
        // Holding the children lock across clear and add means code that also locks children never
        // sees the list empty.
        synchronized (children) {
            children.clear();
            managerNode = new ManagerNode(this);
            children.add(managerNode);
            children.forEach(TreeNode2::refresh);
        }
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Shown after the folder name: what the Access Manager hands out cannot be changed here.
     */
    public String getInfo() {
        return "read-only";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.ManageAccessFolder;
    }

    @Override
    public ContainerNode findChildByType(ItemType p_type) {
        // Every other type, null included, yields null, since this folder holds only the manager
        // node.
        if (p_type == ItemType.MONGODB_CONNECTION) {
            return managerNode;
        }
        return null;
    }

    @Override
    public void accept(NodeVisitor p_visitor) {
        p_visitor.visitResourceInfo(this);
    }
}
