package t3.eldanex.gui.datamasking.datamaskinggui.editors;

/**
 * What the masking dialog is opened for: editing the masks of the selected fields, or adding a
 * new field as a child or a sibling of the selected one.
 */
public enum DialogMode {
    EDIT,
    ADD_CHILD,
    ADD_SIBLING
}
