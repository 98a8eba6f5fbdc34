package t3.utils.policy;

import t3.utils.winreg.PolicyLookup;

/**
 * Security settings an organisation set by policy.
 */
public final class SecurityPolicy {
    static final String DISABLE_PASSWORD_REVEAL = "DisablePasswordReveal";

    private SecurityPolicy() {
    }

    public static boolean isPasswordRevealDisabled() {
        return Boolean.TRUE.equals(PolicyLookup.readBoolean(DISABLE_PASSWORD_REVEAL));
    }
}
