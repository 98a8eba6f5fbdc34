/*
 * Holds a title and a description as two public final strings.
 */
package t3.utils.sqlexport;

public class TitledText {
  public final String title;
  public final String description;

  public TitledText(String title, String description) {
    this.title = title;
    this.description = description;
  }
}
