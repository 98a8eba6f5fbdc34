/*
 * Immutable outcome of one connectivity check: ok() marks success and carries no error or chain,
 * while failure() keeps the thrown exception and the certificate chain gathered for the report.
 */
package t3.common.license.diagnostics;

import java.security.cert.Certificate;

class CheckResult
{
  private final boolean success;
  private final Throwable error;
  private final Certificate[] certificateChain;

  private CheckResult(final boolean success, final Throwable error, final Certificate[] certificateChain)
  {
    this.success = success;
    this.error = error;
    this.certificateChain = certificateChain;
  }

  static CheckResult ok()
  {
    return new CheckResult(true, null, null);
  }

  /**
   * The chain array is stored as passed in, and DiagnosticReport iterates it directly when the
   * check failed.
   */
  static CheckResult failure(final Throwable error, final Certificate[] certificateChain)
  {
    return new CheckResult(false, error, certificateChain);
  }

  public boolean isSuccess()
  {
    return success;
  }

  public Throwable getError()
  {
    return error;
  }

  public Certificate[] getCertificateChain()
  {
    return certificateChain;
  }
}
