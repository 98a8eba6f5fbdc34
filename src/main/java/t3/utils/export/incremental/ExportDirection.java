/*
 * Enumerates the two export directions, source and target, each with a lowercase description
 * returned by getDescription.
 */
package t3.utils.export.incremental;

public enum ExportDirection {

    SOURCE("source"),
    TARGET("target");

    private final String description;

    ExportDirection(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
