package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The mapping tree's content: the configurations given as input (MaskingTab[]), their fields,
 * and below a field the groups of its sub-fields and indices. Fields are shown as the
 * configuration's view filter says.
 */
class MaskingTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        return input instanceof Object[] ? (Object[]) input : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parent) {
        if (parent instanceof MaskingTab) {
            return shown(((MaskingTab) parent).getRootField().getChildren()).toArray();
        }
        if (parent instanceof StageNode) {
            return shown(((StageNode) parent).getChildren()).toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof MaskingField && ((MaskingField) element).isRoot()) {
            return null;
        }
        if (element instanceof StageNode) {
            StageNode parent = ((StageNode) element).getParent();
            if (parent instanceof MaskingField && ((MaskingField) parent).isRoot()) {
                return parent.getBaseTreeComposite();
            }
            return parent;
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }

    private static List<StageNode> shown(List<StageNode> nodes) {
        List<StageNode> shown = new ArrayList<>();
        for (StageNode node : nodes) {
            if (isShown(node)) {
                shown.add(node);
            }
        }
        return shown;
    }

    /** A node is shown when it matches the filter or a node below it does. */
    private static boolean isShown(StageNode node) {
        // A group node takes the configuration of the field it belongs to.
        StageNode owner = node.isVirtual() && node.getLogicalParent() != null ? node.getLogicalParent() : node;
        MaskingTab tab = owner.getBaseTreeComposite();
        MappingViewFilter filter = tab != null ? tab.getViewFilter() : MappingViewFilter.ALL_FIELDS;
        if (filter == MappingViewFilter.ALL_FIELDS) {
            return true;
        }
        if (node instanceof MaskingField && filter.accepts((MaskingField) node)) {
            return true;
        }
        for (StageNode child : node.getChildren()) {
            if (isShown(child)) {
                return true;
            }
        }
        return false;
    }
}
