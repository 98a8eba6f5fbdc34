/*
 * Singleton license for the ROBO edition. Its status is valid while AuthManager has account
 * details and none otherwise. Its visitor dispatch goes to the RoboLicense overload.
 */
package t3.common.license;

import java.util.EnumSet;

import t3.common.auth.AuthManager;
import t3.utils.Edition;

public enum RoboLicense implements LicenseEdition {
    INSTANCE;

    /**
     * Read on every getStatus call, so the status follows the current sign-in state.
     */
    private final AuthManager accountManager = AuthManager.INSTANCE;

    @Override
    public String getName() {
        return "ROBO_LICENSE";
    }

    @Override
    public String getDisplayName() {
        return "Sample App Community Edition";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName();
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public EnumSet getEditions() {
        return EnumSet.of(Edition.ROBO);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return toString();
    }

    @Override
    public LicenseStatus getStatus() {
        if (null != accountManager.getAccountDetails()) {
            return LicenseStatus.valid("Sample App Community Edition License.");
        } else {
            return LicenseStatus.none();
        }
    }
}
