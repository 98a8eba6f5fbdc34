/*
 * Names the three transfer operations, each printing as its display word, as in "Import finished"
 * from ProgressSink.
 */
package t3.utils.transfer;

public enum CopyMode {
    IMPORT("Import"),
    EXPORT("Export"),
    COPY("Copy");

    private final String displayString;

    CopyMode(String displayString) {
        this.displayString = displayString;
    }

    @Override
    public String toString() {
        return displayString;
    }
}
