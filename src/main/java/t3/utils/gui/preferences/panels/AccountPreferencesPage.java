package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.common.auth.AuthManager;
import t3.common.auth.LoginFlow;
import t3.utils.swt.LayoutBuilder;

/**
 * The account page of the preferences: signed out it offers the sign-in in the browser, while
 * the sign-in runs it says so, and signed in it shows the account.
 */
public class AccountPreferencesPage {

    final Composite container;
    final Composite loginForm;
    final Label loginHint;
    final Label loginProgress;
    final Label accountInfo;

    public AccountPreferencesPage(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.createDefault().build());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        loginHint = new Label(container, SWT.WRAP);
        loginHint.setText("Sign in to use the licences and team folders of your account.");
        loginHint.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        loginForm = new Composite(container, SWT.NONE);
        loginForm.setLayout(LayoutBuilder.create().build());
        loginForm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button signIn = new Button(loginForm, SWT.PUSH);
        signIn.setText("Sign in...");
        signIn.addSelectionListener(new LoginButtonListener(this, new LoginFlow()));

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
}
