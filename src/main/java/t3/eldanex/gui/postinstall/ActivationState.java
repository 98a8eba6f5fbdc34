/*
 * Snapshots, once at construction, whether the current EULA has been accepted and whether any
 * license type is installed, so the wizard can choose its pages.
 */
package t3.eldanex.gui.postinstall;

import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.properties.settings.EulaAcceptanceStore;
import t3.utils.gui.eula.EulaRegistry;
import t3.utils.gui.eula.EulaVersion;

class ActivationState {
    public final boolean eulaAccepted = computeEulaAccepted();
    public final boolean licensed = !LicenseChecker.getLicenseType().isNone();

    public ActivationState() {}

    private static boolean computeEulaAccepted() {
        // automation accessibility builds never show the EULA page
        if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            return true;
        }

        EulaVersion eula = EulaRegistry.getInstance().getCurrentEula();

        // An unrecognized EULA version always counts as not accepted.
        return eula.isRecognized() && EulaAcceptanceStore.getInstance().isAccepted(eula);
    }
}
