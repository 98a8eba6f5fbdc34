/*
 * An immutable pair of a title and a description, with no checks on either value.
 */
package t3.utils.lineage;

public class TitleDescription {
    public final String title;
    public final String description;

    public TitleDescription(final String title, final String description) {
        this.title = title;
        this.description = description;
    }
}
