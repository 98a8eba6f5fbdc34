package t3.common.license.token;

/**
 * Whether the account's email address has been confirmed. Team Sharing needs a verified address;
 * the licence server asks for re-verification when the address changed.
 */
public enum VerificationStatus {
    VERIFIED,
    NOT_VERIFIED,
    NEEDS_REVERIFICATION
}
