/*
 * Load error whose message is prefixed to mark the document as empty.
 */
package t3.utils.export.tabletree;

public class EmptyDocumentException extends SqlLoadException {
  public EmptyDocumentException(String message, Throwable cause) {
    super("Empty document, error: " + message, cause);
  }
}
