package app.cache.secure;

/**
 * Exception thrown by {@link EncryptedStore}
 *
 */
public class CryptoException extends Exception {

  /**
   * Wraps the underlying failure as the cause, so its stack trace is kept.
   */
  public CryptoException(Throwable e) {
    super(e);
  }
}
