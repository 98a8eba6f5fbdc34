package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The edits of the mapping tree, each enabled by what is selected (see
 * MaskingTreeComposite#isActionEnabled).
 */
public enum MaskingAction {
    EDIT_MASKING,
    ADD_CHILD,
    ADD_SIBLING,
    MOVE_UP,
    MOVE_DOWN,
    REMOVE_MASKING
}
