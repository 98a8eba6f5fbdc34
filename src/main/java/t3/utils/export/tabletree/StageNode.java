package t3.utils.export.tabletree;

/**
 * Base of the exceptions a SQL row read throws when a row cannot become a document: the row is
 * left out, becomes an empty document, or the read fails (see the subclasses).
 */
public class StageNode extends Exception {

  public StageNode(String message, Throwable cause) {
    super(message, cause);
  }
}
