/*
 * Three logging choices; each constant's toString returns a description equal to its own name.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public enum LogMode {
    LOG_WITH_DOC_ID("LOG_WITH_DOC_ID"),
    LOG_WITH_FIELD_ID("LOG_WITH_FIELD_ID"),
    NONE("NONE");

    private final String description;

    private LogMode(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
