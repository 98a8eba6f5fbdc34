/*
 * Kinds of update a masking dialog can go through; toString returns a description string identical
 * to each constant's own name.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public enum DialogUpdateKind {
    TYPE_CHANGE("TYPE_CHANGE"),
    METHOD_CHANGE("METHOD_CHANGE"),
    METHOD_UPDATE("METHOD_UPDATE"),
    EXAMPLE_UPDATE("EXAMPLE_UPDATE"),
    CREATE_DIALOG("CREATE_DIALOG"),
    UPDATE_DIALOG("UPDATE_DIALOG");

    private final String description;

    DialogUpdateKind(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
