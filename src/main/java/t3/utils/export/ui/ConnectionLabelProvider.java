/*
 * Supplies each tree node's display name and an icon chosen by its kind and open state.
 */
package t3.utils.export.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

public class ConnectionLabelProvider extends ColumnLabelProvider {

    @Override
    public Image getImage(Object element) {
        TreeNode node = (TreeNode) element;
        // A node with no collection name gets the database icon; otherwise an OpenTreeNode whose
        // isOpen is true gets the open icon, and any other node gets the collection icon.
        return node.getCollectionName() == null ? IconRegistry2.getIcon(IconKey.Database) : (element instanceof OpenTreeNode && ((OpenTreeNode) element).isOpen()) ? IconRegistry2.getIcon(IconKey.OpenConnectionsTreeCollectionTimeSeries) : IconRegistry2.getIcon(IconKey.Collection);
    }

    @Override
    public String getText(Object element) {
        TreeNode node = (TreeNode) element;
        return node.getDisplayName();
    }
}
