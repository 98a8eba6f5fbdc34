package t3.eldanex.gui.activation;

import java.util.List;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.common.license.LicenseEdition;
import t3.utils.LicenseChecker;
import t3.utils.gui.licensing.ui.AccountInfo;
import t3.utils.gui.licensing.ui.AccountService;
import t3.utils.gui.licensing.ui.LicenseBanner;

/**
 * After signing in: who is signed in and the licences the account brings, one card each. Next
 * goes to the finish page that fits the licence now in force.
 */
public class LoginDetailsPage extends WizardPageBase {
    private Label account;
    private Composite cards;

    public LoginDetailsPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 30;
        layout.marginHeight = 30;
        layout.verticalSpacing = 10;
        content.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label heading = new Label(content, SWT.NONE);
        heading.setText("Your account");
        heading.setFont(getTitleFont());
        account = new Label(content, SWT.WRAP);
        account.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        cards = new Composite(content, SWT.NONE);
        cards.setLayout(new GridLayout(1, false));
        cards.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        refresh();
    }

    @Override
    public void refresh() {
        if (account == null || account.isDisposed()) {
            return;
        }
        LicenseChecker.refreshLicenseState();
        AccountInfo info = AccountService.getAccountInfo();
        account.setText(info.hasAccount()
                ? "Signed in as " + info.getFirstName() + " " + info.getLastName() + " " + info.getEmail()
                : "You are not signed in.");
        for (Control card : cards.getChildren()) {
            card.dispose();
        }
        for (Object license : (List<?>) info.getLicenses()) {
            LicenseBanner.create(cards, (LicenseEdition) license, this::refresh);
        }
        cards.getParent().layout(true, true);
    }

    @Nonnull
    @Override
    public PageType getPageType() {
        return PageType.LoginPage;
    }

    @Override
    public IWizardPage getNextPage() {
        LicenseEdition license = LicenseChecker.getLicense();
        if (license.isNone()) {
            return getActivationWizard().finishSummaryPage;
        }
        if (!license.getStatus().isValid()) {
            return getActivationWizard().errorPage;
        }
        return license.isTrial() ? getActivationWizard().reportPage : getActivationWizard().licenseFinishPage;
    }
}
