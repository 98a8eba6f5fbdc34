package app.cache.secure;

/**
 * Exception thrown by {@link EncryptedStore}
 *
 */
public class StoreException extends Exception {

  /**
   * Keeps the original failure as the cause.
   */
  public StoreException(Throwable e) {
    super(e);
  }

  /**
   * For failures with a message only.
   */
  public StoreException(String s) {
    super(s);
  }
}
