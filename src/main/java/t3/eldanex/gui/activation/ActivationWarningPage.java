package t3.eldanex.gui.activation;

import t3.common.license.LicenseEdition;
import t3.utils.LicenseChecker;

/**
 * Shown when signing in activated a licence. Anything that needs the user's attention about it
 * (an expiry, a missing seat) is named here.
 */
public class ActivationWarningPage extends MessagePage {

    public ActivationWarningPage(String pageName) {
        super(pageName);
    }

    @Override
    String heading() {
        return "Activation complete";
    }

    @Override
    String text() {
        LicenseEdition license = LicenseChecker.getLicense();
        String text = LicenseChecker.getProductName() + " is activated with " + license.getDisplayName() + ".";
        if (!license.getStatus().isValid()) {
            text += " Note: " + license.getStatus().getTitle() + " (" + license.getStatus().getStatusText() + ").";
        }
        return text + " Click Finish to start working.";
    }
}
