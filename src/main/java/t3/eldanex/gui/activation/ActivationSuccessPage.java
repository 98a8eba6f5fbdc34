package t3.eldanex.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.LicenseChecker;

/**
 * Shown after a legacy licence key was accepted.
 */
public class ActivationSuccessPage extends MessagePage {

    public ActivationSuccessPage(String pageName) {
        super(pageName);
    }

    @Override
    String heading() {
        return "License activated";
    }

    @Override
    String text() {
        return "Your license key was accepted: " + LicenseChecker.getLicense().getDisplayInfoString()
                + ". Click Finish to start working.";
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getActivationWizard().activationPage;
    }
}
