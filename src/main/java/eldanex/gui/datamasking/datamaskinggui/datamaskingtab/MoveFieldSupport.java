package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Moves a field one place among its siblings and keeps it selected in the tree, so a move and
 * its undo both leave the moved field in view.
 */
public abstract class MoveFieldSupport {

    /** Moves the field one place up; false when it is already first. */
    protected boolean moveUp(MaskingField field, MaskingTreeComposite tree) {
        boolean moved = field.moveUp();
        if (moved) {
            tree.selectNode(field, true);
        }
        return moved;
    }

    /** Moves the field one place down, taking back a move up; false when it is already last. */
    protected boolean moveBack(MaskingField field, MaskingTreeComposite tree) {
        boolean moved = field.moveDown();
        if (moved) {
            tree.selectNode(field, true);
        }
        return moved;
    }
}
