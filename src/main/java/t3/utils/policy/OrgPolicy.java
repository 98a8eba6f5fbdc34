package t3.utils.policy;

import t3.utils.winreg.PolicyLookup;

/**
 * Restrictions an organisation set by policy (honoured for licences that allow policies).
 */
public final class OrgPolicy {
    static final String RESTRICTED = "RestrictOrganization";

    private OrgPolicy() {
    }

    /**
     * Whether features that send data outside the organisation (such as the AI helper) are off.
     */
    public static boolean isOrgRestricted() {
        return Boolean.TRUE.equals(PolicyLookup.readBoolean(RESTRICTED));
    }
}
