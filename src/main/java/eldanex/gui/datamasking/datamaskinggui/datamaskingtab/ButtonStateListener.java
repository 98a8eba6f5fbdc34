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
    final ButtonPanel owner;

    ButtonStateListener(final ButtonPanel owner) {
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
        owner.moveDownButton.setEnabled(owner.treeComposite.isActionEnabled(MaskingAction.MOVE_DOWN));
        owner.moveUpButton.setEnabled(owner.treeComposite.isActionEnabled(MaskingAction.MOVE_UP));
        owner.addChildButton.setEnabled(owner.treeComposite.isActionEnabled(MaskingAction.ADD_CHILD));
        owner.addSiblingButton.setEnabled(owner.treeComposite.isActionEnabled(MaskingAction.ADD_SIBLING));
        owner.editButton.setEnabled(owner.treeComposite.isActionEnabled(MaskingAction.EDIT_MASKING));
        owner.removeButton.setEnabled(owner.treeComposite.isActionEnabled(MaskingAction.REMOVE_MASKING));
    }

    /**
     * Used for an empty selection, when no action can apply.
     */
    private void disableButtons() {
        owner.moveDownButton.setEnabled(false);
        owner.moveUpButton.setEnabled(false);
        owner.addChildButton.setEnabled(false);
        owner.addSiblingButton.setEnabled(false);
        owner.editButton.setEnabled(false);
        owner.removeButton.setEnabled(false);
    }
}
