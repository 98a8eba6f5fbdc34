package t3.common.license.token;

/**
 * What the email-verification checks need to know of the active account licence.
 */
public interface LicenseRecord {

    VerificationStatus getVerificationStatus();
}
