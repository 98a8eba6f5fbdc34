package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * The "Fields" column of the mapping tree: the collection at the top, each field by name with
 * the icon of its types, and the groups of sub-fields and indices.
 */
class ExportSink extends ColumnLabelProvider {

    final MaskingTreeComposite tree;

    ExportSink(MaskingTreeComposite tree) {
        this.tree = tree;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof MaskingTab) {
            return ((MaskingTab) element).getRootField().getMongoField().getName();
        }
        if (element instanceof MaskingField) {
            return ((MaskingField) element).getMongoField().getName();
        }
        if (element instanceof VirtualNode) {
            return ((VirtualNode) element).getVirtualType().toString();
        }
        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof MaskingField && !((MaskingField) element).getMappingActions().isEmpty()) {
            return ((MaskingField) element).getIcon();
        }
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        return (Color) tree.highlightColorFunction.apply(element, super.getForeground(element));
    }
}
