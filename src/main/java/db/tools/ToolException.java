/*
 * Unchecked exception for tool failures, built from a message, a cause, or both.
 */
package db.tools;

public class ToolException extends RuntimeException {
  public ToolException(String message) {
    super(message);
  }
  public ToolException(String message, Throwable cause) {
    super(message, cause);
  }
  public ToolException(Throwable cause) {
    super(cause);
  }
}
