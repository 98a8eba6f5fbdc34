package t3.common.license.client;

import t3.common.license.token.VerificationStatus;

/**
 * The licence server's answer about the account's email verification.
 */
public final class VerificationInfo {
    private final VerificationStatus verificationStatus;

    public VerificationInfo(VerificationStatus verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public VerificationStatus getVerificationStatus() {
        return verificationStatus;
    }
}
