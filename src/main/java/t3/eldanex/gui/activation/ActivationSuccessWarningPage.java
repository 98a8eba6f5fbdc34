package t3.eldanex.gui.activation;

import t3.common.license.LicenseEdition;
import t3.utils.LicenseChecker;

/**
 * Shown when activation succeeded with a licence that only lasts a while, such as the trial: it
 * says until when.
 */
public class ActivationSuccessWarningPage extends MessagePage {

    public ActivationSuccessWarningPage(String pageName) {
        super(pageName);
    }

    @Override
    String heading() {
        return "Activation complete";
    }

    @Override
    String text() {
        LicenseEdition license = LicenseChecker.getLicense();
        return "You are using " + license.getDisplayInfoString() + ". To keep using " + LicenseChecker.getProductName()
                + " afterwards, sign in or activate a license from the license manager.";
    }
}
