package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.tree.groups.ConnectionGroupNode;
import t3.utils.tree.groups.RoleGroupNode;

/**
 * Labels of a connection tree: the node's name with its alias after it, and the icon of its kind.
 */
public class DatabaseLabelProvider extends LabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        if (!(element instanceof ConnectionNode2 node)) {
            return new StyledString(String.valueOf(element));
        }
        StyledString text = new StyledString(String.valueOf(node.getName()));
        if (node.getAlias() != null) {
            text.append(" (" + node.getAlias() + ")", StyledString.DECORATIONS_STYLER);
        }
        return text;
    }

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }

    @Override
    public Image getImage(Object element) {
        IconKey key = iconOf(element);
        return key == null ? null : IconRegistry2.getIcon(key);
    }

    private static IconKey iconOf(Object element) {
        if (element instanceof ConnectionNode) {
            return IconKey.OpenConnectionsTreeConnection;
        }
        if (element instanceof DatabaseNode) {
            return IconKey.OpenConnectionsTreeDatabase;
        }
        if (element instanceof ViewNode) {
            return IconKey.OpenConnectionsTreeView;
        }
        if (element instanceof CollectionInfo c) {
            return c.isTimeSeries() ? IconKey.OpenConnectionsTreeCollectionTimeSeries : IconKey.OpenConnectionsTreeCollection;
        }
        if (element instanceof AccessorSource) {
            return IconKey.GaltaTor;
        }
        if (element instanceof BucketItem) {
            return IconKey.OpenConnectionsTreeGridFsBucket;
        }
        if (element instanceof DatabaseViewNode) {
            return IconKey.OpenConnectionsTreeIndex;
        }
        if (element instanceof UserNode || element instanceof ConnectionGroupNode) {
            return IconKey.OpenConnectionsTreeUsers;
        }
        if (element instanceof RoleNode || element instanceof RoleGroupNode) {
            return IconKey.OpenConnectionsTreeRoles;
        }
        return element instanceof ConnectionNode2 ? IconKey.OpenConnectionsTreeFolder : null;
    }
}
