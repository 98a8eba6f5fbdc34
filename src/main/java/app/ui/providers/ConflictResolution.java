package app.ui.providers;

/**
 * What to do with an incoming resource that clashes with one already there; folders get their own
 * wording since their contents are concerned too.
 */
public enum ConflictResolution {
    KEEP_EXISTING("Keep existing", "Keep existing folder"),
    OVERWRITE("Overwrite", "Overwrite folder contents"),
    CANCEL("Skip", "Skip folder");

    private final String textToDisplay;
    private final String textToDisplayFolder;

    ConflictResolution(String textToDisplay, String textToDisplayFolder) {
        this.textToDisplay = textToDisplay;
        this.textToDisplayFolder = textToDisplayFolder;
    }

    public String getTextToDisplay() {
        return textToDisplay;
    }

    public String getTextToDisplayFolder() {
        return textToDisplayFolder;
    }

    /** The choices offered for every node, in display order. */
    public static ConflictResolution[] getValues() {
        return values();
    }
}
