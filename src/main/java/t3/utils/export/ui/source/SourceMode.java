package t3.utils.export.ui.source;

/**
 * What a source selection dialog picks the collection or view for; the dialog names it in its
 * prompt.
 */
public enum SourceMode {
    /** The collection or view data is read from. */
    SOURCE("source");

    private final String role;

    SourceMode(String role) {
        this.role = role;
    }

    /** The word the dialog's prompt uses, e.g. "source". */
    public String getRole() {
        return role;
    }
}
