/*
 * Load error for exports that passes message and cause through unchanged.
 */
package t3.utils.export.tabletree;

public class ExportException extends SqlLoadException {
  public ExportException(String message, Throwable cause) {
    super(message, cause);
  }
}
