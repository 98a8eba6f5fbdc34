package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Listens for changes to the selection of the specified field view tree viewer
 * and enables or disables the edit buttons on the specified button panel based
 * on whether the current selection is such that the action is available.
 */
class ButtonStateListener implements ISelectionChangedListener {

    /**
     * Button panel whose buttons follow the tree's selection.
     */
    final DataMaskingComposite owner;

    ButtonStateListener(final DataMaskingComposite owner) {
        this.owner = owner;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent e) {
        final ISelection selection = e.getSelection();

        // If there aren't any nodes selected, then disable all the buttons.
        if( selection.isEmpty() ) {
            disableButtons();
            return;
        }
    
        // Each button mirrors the composite's own check for its action, so the buttons, menu and
        // shortcuts agree.
        owner.moveDownItem.setEnabled(owner.treeViewer.isActionEnabled(MaskingAction.MOVE_DOWN));
        owner.moveUpItem.setEnabled(owner.treeViewer.isActionEnabled(MaskingAction.MOVE_UP));
        owner.addChildItem.setEnabled(owner.treeViewer.isActionEnabled(MaskingAction.ADD_CHILD));
        owner.addSiblingItem.setEnabled(owner.treeViewer.isActionEnabled(MaskingAction.ADD_SIBLING));
        owner.editItem.setEnabled(owner.treeViewer.isActionEnabled(MaskingAction.EDIT_MASKING));
        owner.removeItem.setEnabled(owner.treeViewer.isActionEnabled(MaskingAction.REMOVE_MASKING));
    }

    /**
     * Used for an empty selection, when no action can apply.
     */
    private void disableButtons() {
        owner.moveDownItem.setEnabled(false);
        owner.moveUpItem.setEnabled(false);
        owner.addChildItem.setEnabled(false);
        owner.addSiblingItem.setEnabled(false);
        owner.editItem.setEnabled(false);
        owner.removeItem.setEnabled(false);
    }
}
