package t3.eldanex.gui.postinstall.activation;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.auth.LoginFlow;
import t3.common.license.dialogs.PasteLoginCodeDialog;
import t3.eldanex.gui.postinstall.ActivationWizard;
import t3.utils.LicenseChecker;
import t3.utils.gui.licensing.ui.AccountService;

/**
 * Signs the user in through the browser. The sign-in starts when the page is shown; when the
 * browser cannot come back to the program, the user pastes the code the login page shows. Once
 * signed in, the wizard goes on to the account details.
 */
public class LoginPage extends WizardPage {
    private Label status;
    private boolean started;

    public LoginPage(String pageName) {
        super(pageName);
        setPageComplete(false);
    }

    private ActivationWizard wizard() {
        return (ActivationWizard) getWizard();
    }

    @Override
    public void createControl(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 30;
        layout.marginHeight = 30;
        layout.verticalSpacing = 15;
        content.setLayout(layout);
        Label heading = new Label(content, SWT.NONE);
        heading.setText("Sign in");
        status = new Label(content, SWT.WRAP);
        status.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Link paste = new Link(content, SWT.NONE);
        paste.setText("<a>Paste a login code</a>");
        paste.addListener(SWT.Selection, event -> new PasteLoginCodeDialog(getShell(), wizard().getImportSession()).open());
        Link retry = new Link(content, SWT.NONE);
        retry.setText("<a>Sign in again</a>");
        retry.addListener(SWT.Selection, event -> wizard().startImport());
        setControl(content);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible && !started) {
            wizard().startImport();
        }
    }

    /**
     * Opens the browser on the sign-in page of the account service (or the Access Manager).
     */
    public void start() {
        started = true;
        setPageComplete(false);
        showStatus("Complete the sign-in in your browser. This page continues once you are signed in.");
        LoginFlow flow = wizard().getImportSession();
        try {
            CompletableFuture<?> login = AccountService.getAccountProvider().loginAsync(flow);
            login.whenComplete((result, error) -> getShell().getDisplay().asyncExec(() -> finished(error)));
        } catch (Exception e) {
            Logger.warn(e, "Sign-in could not start");
            finished(e);
        }
    }

    private void finished(Throwable error) {
        if (getControl() == null || getControl().isDisposed()) {
            return;
        }
        if (error != null) {
            showStatus("The sign-in did not complete: " + error.getMessage());
            return;
        }
        LicenseChecker.refreshLicenseState();
        setPageComplete(true);
        getContainer().showPage(wizard().loginDetailsPage);
    }

    private void showStatus(String text) {
        if (status != null && !status.isDisposed()) {
            status.setText(text);
            status.getParent().layout(true, true);
        }
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard().loginDetailsPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard().activationPage;
    }
}
