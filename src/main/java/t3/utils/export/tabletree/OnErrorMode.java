package t3.utils.export.tabletree;

/**
 * What a SQL import does with a value that cannot be converted to the field's type: leave the
 * field out, leave the row's document out, or stop the import.
 */
public enum OnErrorMode {
    SKIP_FIELD("Skip the field"),
    SKIP_DOCUMENT("Skip the document"),
    ABORT("Abort the import");

    private final String userFriendlyDescription;

    OnErrorMode(String userFriendlyDescription) {
        this.userFriendlyDescription = userFriendlyDescription;
    }

    public String getUserFriendlyDescription() {
        return userFriendlyDescription;
    }
}
