package t3.eldanex.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.LicenseChecker;
import t3.utils.Resources2;

/**
 * Shown when signing in found no licence the program can run under. The user can buy one or go
 * back and activate another way; the wizard cannot be finished here.
 */
public class NoLicensePage extends MessagePage {

    public NoLicensePage(String pageName) {
        super(pageName);
    }

    @Override
    String heading() {
        return "No license found";
    }

    @Override
    String text() {
        return "Your account has no " + LicenseChecker.getProductName() + " license yet (" + LicenseChecker.getLicense().getStatus().getTitle()
                + "). <a href=\"" + Resources2.BUY.getUrl() + "\">Buy a license</a>, or click Back to activate another way.";
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getActivationWizard().activationPage;
    }
}
