/*
 * Classifies a polling error string either as a known PollStatus or keeps it verbatim as a custom
 * error. Exactly one of the two fields is set, except for null input.
 */
package t3.common.auth.device;

public class PollError {
  private final PollStatus status;
  private final String customError;

  private PollError(PollStatus status, String customError) {
    this.status = status;
    this.customError = customError;
  }

  public static PollError fromResponseValue(String value) {
    // Unknown or null input takes the custom branch, so a null value prints as CUSTOM_ERROR[null].
    PollStatus status = PollStatus.fromValue(value);
    if (status != null) {
      return new PollError(status, null);
    } else {
      return new PollError(null, value);
    }
  }

  public boolean isKnown() {
    return status != null;
  }

  public PollStatus getStatus() {
    return status;
  }

  public String getCustomError() {
    return customError;
  }

  @Override
  public String toString() {
    if (isKnown()) {
      return status.name();
    } else {
      return "CUSTOM_ERROR[" + customError + "]";
    }
  }
}
