package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.common.auth.AuthManager;
import t3.common.auth.LoginFlow;
import t3.common.license.LicenseEdition;
import t3.common.license.dialogs.PasteLoginCodeDialog;
import t3.common.licensing.dialogs.LicenseDialog;
import t3.utils.LicenseChecker;
import t3.utils.gui.dialogs.preferences.PreferencePage;
import t3.utils.swt.LayoutBuilder;

/**
 * The Profile &amp; License page: the licence in force (a trial with its days left), and the
 * account. Signed out it offers the sign-in in the browser, where the login page may show a code
 * to paste; while the sign-in runs it says so, and signed in it shows the account.
 */
public class AccountPreferencesPage extends PreferencePage {

    /** The page's control, here in the package of the sign-in listener that lays it out. */
    Composite container;
    Composite loginForm;
    Label loginHint;
    Label loginProgress;
    Label accountInfo;

    public AccountPreferencesPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        super.container = container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.createDefault().build());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        LicenseEdition license = LicenseChecker.getLicense();
        String days = LicenseDialog.daysLeft(license);
        Label licenseInfo = new Label(container, SWT.WRAP);
        licenseInfo.setText("License: " + license.getDisplayInfoString() + (days.isEmpty() ? "" : " (" + days + ")"));
        licenseInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        loginHint = new Label(container, SWT.WRAP);
        loginHint.setText("Sign in to use the licences and team folders of your account.");
        loginHint.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        loginForm = new Composite(container, SWT.NONE);
        loginForm.setLayout(LayoutBuilder.create().build());
        loginForm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button signIn = new Button(loginForm, SWT.PUSH);
        signIn.setText("Sign in...");
        LoginFlow flow = new LoginFlow();
        signIn.addSelectionListener(new LoginButtonListener(this, flow));
        // When the browser cannot return to the program, its page shows a code the user pastes here.
        signIn.addListener(SWT.Selection, e -> new PasteLoginCodeDialog(container.getShell(), flow).open());

        loginProgress = new Label(container, SWT.NONE);
        loginProgress.setText("Waiting for the sign-in in your browser...");
        GridData progressData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        progressData.exclude = true;
        loginProgress.setLayoutData(progressData);
        loginProgress.setVisible(false);

        accountInfo = new Label(container, SWT.WRAP);
        accountInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        boolean signedIn = AuthManager.INSTANCE.isAuthenticated();
        ((GridData) accountInfo.getLayoutData()).exclude = !signedIn;
        accountInfo.setVisible(signedIn);
        if (signedIn) {
            onLoginCompleted();
        }
    }

    /** Shows who is signed in. */
    void onLoginCompleted() {
        accountInfo.setText("Signed in as " + AuthManager.INSTANCE.getCurrentUserEmail());
        container.layout(true, true);
    }

    @Override
    protected void loadValues() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void performOk() {
    }
}
