package t3.eldanex.gui.activation;

import java.util.concurrent.Executors;

import javax.annotation.Nonnull;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.common.license.client.LicenseServerClient;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.NamedThread;
import t3.utils.gui.icons.IconKey;

/**
 * How to activate: sign in with an account (which brings its licence, or the free edition), or
 * enter a legacy licence key. Whether the licence server can be reached is checked in the
 * background as soon as the page exists; the error page reads the outcome.
 */
public class ProductActivationPage extends WizardPageBase {
    /**
     * Milliseconds the connectivity check waits for the licence server.
     */
    static final int CONNECTIVITY_TIMEOUT = 15000;

    private static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(
            Executors.newSingleThreadExecutor(task -> new NamedThread(task, "Activation connectivity check")));

    public ListenableFuture<?> connectivityCheck;
    private Label connectivityLabel;

    public ProductActivationPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 30;
        layout.marginHeight = 30;
        layout.verticalSpacing = 15;
        content.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label heading = new Label(content, SWT.NONE);
        heading.setText("Activate " + LicenseChecker.getProductName());
        heading.setFont(getTitleFont());

        Label text = new Label(content, SWT.WRAP);
        text.setText("Sign in with your account to use the license assigned to you, or the free edition. "
                + "If you received a license key, you can activate it instead.");
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        addLinkRow(content, IconKey.CogWheel, "Sign in with my account", () -> getContainer().showPage(getNextPage()));
        addLinkRow(content, IconKey.CogWheel, "Activate a legacy license", () -> {
            if (getActivationWizard().importLicense()) {
                getContainer().showPage(getActivationWizard().legacyLicensePage);
            }
        });

        connectivityLabel = new Label(content, SWT.WRAP);
        connectivityLabel.setText("Checking the connection to the license server...");
        connectivityLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        addLinkRow(content, IconKey.Help, "Troubleshoot activation issues",
                () -> getContainer().showPage(getActivationWizard().activationProgressPage));
        applyBackground(content);

        startConnectivityCheck();
    }

    private void startConnectivityCheck() {
        connectivityCheck = EXECUTOR.submit(() -> {
            new LicenseServerClient().checkConnection(CONNECTIVITY_TIMEOUT);
            return null;
        });
        connectivityCheck.addListener(() -> {
            String result;
            try {
                connectivityCheck.get();
                result = "The license server can be reached.";
            } catch (Exception e) {
                result = "The license server cannot be reached. Check your network and proxy settings.";
            }
            String shown = result;
            if (connectivityLabel != null && !connectivityLabel.isDisposed()) {
                connectivityLabel.getDisplay().asyncExec(() -> {
                    if (!connectivityLabel.isDisposed()) {
                        connectivityLabel.setText(shown);
                        connectivityLabel.getParent().layout(true, true);
                    }
                });
            }
        }, MoreExecutors.directExecutor());
    }

    @Nonnull
    @Override
    public PageType getPageType() {
        return PageType.ProductActivation;
    }

    /**
     * Signing in goes through the service choice when the Access Manager can be used.
     */
    @Override
    public IWizardPage getNextPage() {
        return FeatureFlags.ACCESS_MANAGER.isEnabled()
                ? getActivationWizard().serviceManagerPage
                : getActivationWizard().loginPage;
    }
}
