package t3.utils.export.tabletree;

/**
 * Message is prefixed with "Omit document, error: " before reaching the superclass.
 */
public class OmitDocumentException extends SqlLoadException {
  public OmitDocumentException(String message, Throwable cause) {
    super("Omit document, error: " + message, cause);
  }
}
