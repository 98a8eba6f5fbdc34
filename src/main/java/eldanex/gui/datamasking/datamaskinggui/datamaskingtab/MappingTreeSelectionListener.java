package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Enables the tool items of a unit editor that suit what is selected in its mapping tree.
 */
class MappingTreeSelectionListener implements ISelectionChangedListener {

    final DataMaskingComposite composite;

    MappingTreeSelectionListener(DataMaskingComposite composite) {
        this.composite = composite;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        MaskingTreeComposite tree = composite.treeViewer;
        boolean any = !event.getSelection().isEmpty();
        composite.editItem.setEnabled(any && tree.isActionEnabled(MaskingAction.EDIT_MASKING));
        composite.removeItem.setEnabled(any && tree.isActionEnabled(MaskingAction.REMOVE_MASKING));
        composite.addChildItem.setEnabled(any && tree.isActionEnabled(MaskingAction.ADD_CHILD));
        composite.addSiblingItem.setEnabled(any && tree.isActionEnabled(MaskingAction.ADD_SIBLING));
        composite.moveUpItem.setEnabled(any && tree.isActionEnabled(MaskingAction.MOVE_UP));
        composite.moveDownItem.setEnabled(any && tree.isActionEnabled(MaskingAction.MOVE_DOWN));
    }
}
