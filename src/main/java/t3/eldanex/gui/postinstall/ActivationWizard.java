/*
 * Drives the post-install flow of EULA acceptance, product activation, an optional service manager
 * choice, login and one of several finish pages. addPages reads an ActivationState snapshot once
 * to decide which pages exist, and pages reach each other through the public page fields.
 * canFinish allows finishing only on certain pages, and performFinish records acceptance of the
 * current EULA. License import, the login session for the login page and temp file cleanup are
 * exposed for the pages. An extra exit button ends the application after confirmation.
 */
package t3.eldanex.gui.postinstall;

import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.auth.LoginFlow;
import t3.common.license.LicenseManager;
import t3.common.license.dialogs.ImportLicenseDialog;
import t3.eldanex.gui.activation.ActivationErrorPage;
import t3.eldanex.gui.activation.ActivationSuccessPage;
import t3.eldanex.gui.activation.ActivationSuccessWarningPage;
import t3.eldanex.gui.activation.ActivationWarningPage;
import t3.eldanex.gui.activation.EulaPage;
import t3.eldanex.gui.activation.LoginDetailsPage;
import t3.eldanex.gui.postinstall.activation.LoginPage;
import t3.eldanex.gui.activation.NoLicensePage;
import t3.eldanex.gui.activation.PageType;
import t3.eldanex.gui.activation.ProductActivationPage;
import t3.eldanex.gui.activation.ServiceManagerPage;
import t3.eldanex.gui.activation.TroubleshootingPage;
import t3.utils.AppPaths;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.properties.settings.EulaAcceptanceStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.eula.EulaRegistry;
import t3.utils.gui.eula.EulaVersion;
import t3.utils.gui.wizard.BaseWizard;
import t3.utils.properties.AppSettings;

public class ActivationWizard extends BaseWizard {
    /**
     * Created with the wizard, so eulaAccepted and licensed reflect the state at construction and
     * do not change afterwards.
     */
    private final ActivationState activationState = new ActivationState();
    /**
     * Used by the instance importLicense and handed to pages through getLicenseManager.
     */
    private final LicenseManager licenseManager = new LicenseManager();
    public EulaPage eulaPage;
    public ProductActivationPage activationPage;
    public TroubleshootingPage activationProgressPage;
    public LoginDetailsPage loginDetailsPage;
    public LoginPage loginPage;
    public ServiceManagerPage serviceManagerPage;
    public ActivationWarningPage licenseFinishPage;
    public ActivationSuccessPage legacyLicensePage;
    public ActivationErrorPage errorPage;
    public ActivationSuccessWarningPage reportPage;
    public NoLicensePage finishSummaryPage;
    /**
     * Null until startImport runs for the first time.
     */
    private LoginFlow importSession;
    private Button exitButton;

    public ActivationWizard() {}

    @Override
    public String getWindowTitle() {
        return "DataPilot: Let's get started!";
    }

    @Override
    public void addPages() {
        // keep Escape from closing the wizard
        getShell().addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_ESCAPE) {
                event.doit = false;
            }
        });

        EulaPage eulaPage = null;

        // The EULA page is added only when acceptance is missing.
        if (!activationState.eulaAccepted) {
            eulaPage = new EulaPage(PageType.Eula.getText());
            registerPage(eulaPage);
        }

        // Accepted and licensed logs an error but still builds the full flow. Licensed without
        // acceptance returns here with only the EULA page registered. Unlicensed goes on to build
        // every page.
        if (activationState.eulaAccepted && activationState.licensed) {
            Logger.error("Post install wizard opened by mistake.");
        } else if (activationState.licensed) {
            return;
        }

        // Assigned only after the early return, so in the licensed-without-acceptance case this
        // field stays null although the EULA page is registered.
        this.eulaPage = eulaPage;
        activationPage = new ProductActivationPage(PageType.ProductActivation.getText());
        registerPage(activationPage);
        // Shares the ProductActivation name with the activation page, so both map to one
        // navigation entry.
        activationProgressPage = new TroubleshootingPage(PageType.ProductActivation.getText());
        registerPage(activationProgressPage);

        serviceManagerPage = new ServiceManagerPage(PageType.ServiceManager.getText());
        // The page object always exists but joins the flow only when the feature flag is on.
        if (FeatureFlags.ACCESS_MANAGER.isEnabled()) {
            registerPage(serviceManagerPage);
        }

        loginPage = new LoginPage(PageType.LoginPage.getText());
        registerPage(loginPage);
        loginDetailsPage = new LoginDetailsPage(PageType.LoginPage.getText());
        registerPage(loginDetailsPage);
        addFinishPages();
    }

    private void addFinishPages() {
        // All the finish pages share the Finish name, so the navigation shows a single Finish
        // entry for them.
        finishSummaryPage = new NoLicensePage(PageType.Finish.getText());
        registerPage(finishSummaryPage);
        errorPage = new ActivationErrorPage(PageType.Finish.getText());
        registerPage(errorPage);
        licenseFinishPage = new ActivationWarningPage(PageType.Finish.getText());
        registerPage(licenseFinishPage);
        legacyLicensePage = new ActivationSuccessPage(PageType.Finish.getText());
        registerPage(legacyLicensePage);
        reportPage = new ActivationSuccessWarningPage(PageType.Finish.getText());
        registerPage(reportPage);
    }

    @Override
    public boolean canFinish() {
        // Without a container, finishing is allowed.
        if (getContainer() != null) {
            IWizardPage currentPage = getContainer().getCurrentPage();

            // In the EULA-only flow, finishing depends only on the EULA page itself.
            if (activationState.licensed && !activationState.eulaAccepted) {
                return currentPage instanceof EulaPage && ((EulaPage) currentPage).canFinish();
            }

            // Objects.equals tolerates page fields left null by the early return in addPages. The
            // error page allows finishing only once LicenseChecker reports a valid license.
            return Objects.equals(legacyLicensePage, currentPage)
                    || Objects.equals(licenseFinishPage, currentPage)
                    || Objects.equals(reportPage, currentPage)
                    || (Objects.equals(errorPage, currentPage) && LicenseChecker.isLicenseValid());
        }

        return true;
    }

    @Override
    public boolean performFinish() {
        // Finishing always returns true, even when the EULA is unrecognized and only logged.
        acceptEula();
        return true;
    }

    private void acceptEula() {
        EulaVersion eula = EulaRegistry.getInstance().getCurrentEula();

        if (eula.isRecognized()) {
            // Acceptance is recorded in both the acceptance store and the app settings, and the
            // settings are then saved to persist it.
            EulaAcceptanceStore.getInstance().storeAcceptance(eula);
            AppSettings.getInstance().setAcceptedEula(eula);
            AppSettings.getInstance().save();
        } else {
            Logger.error("Unrecognized EULA version: [" + eula + "]");
        }
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    public void startImport() {
        // A new session replaces any earlier one before the login page starts, so getImportSession
        // returns the current one.
        importSession = new LoginFlow();
        loginPage.start();
    }

    public LoginFlow getImportSession() {
        return importSession;
    }

    public boolean importLicense() {
        return importLicense(getShell(), licenseManager);
    }

    /**
     * Returns true only when the import dialog returned 0 and the license was refreshed; an
     * admin-managed license or a cancelled dialog gives false. The Help menu imports a key the
     * same way, outside the wizard.
     */
    public static boolean importLicense(Shell shell, LicenseManager licenseManager) {
        if (licenseManager.isManagedByAdmin()) {
            MessageDialogs.showError(shell, "Cannot Import a New License", "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
            return false;
        } else {
            int result = new ImportLicenseDialog(shell).open();

            if (result == 0) {
                // Refreshing makes LicenseChecker pick up the imported license before true is
                // returned.
                LicenseChecker.refreshLicense();
            } else {
                return false;
            }
        }

        return true;
    }

    public void deleteTempFile() {
        Path tempFilePath = AppPaths.getTempFile();

        // Nothing is deleted when cleanup is disabled or no temp path exists. deleteQuietly does
        // not throw on a missing file or a failed delete.
        if (!AppSettings.getInstance().isCleanupEnabled()) {
            return;
        }

        if (tempFilePath == null) {
            return;
        }

        FileUtils.deleteQuietly(tempFilePath.toFile());
    }

    /**
     * The button row: an exit button first, then the standard Back, Next, Finish and Cancel
     * buttons the pages step and finish with.
     */
    @Override
    public void buildButtonArea(Composite parent) {
        parent.setLayout(LayoutBuilder.create().build());
        exitButton = new Button(parent, SWT.PUSH);
        exitButton.setText("Exit DataPilot");
        exitButton.setLayoutData(GridDataBuilder.createFilled().build());
        // The listener asks confirmLeave and ends the process only on confirmation.
        exitButton.addSelectionListener(new ExitButtonListener(this));
        super.buildButtonArea(parent);
    }

    public boolean confirmLeave() {
        return MessageDialogs.confirm(
                getShell(),
                "Leave product activation",
                "Closing this window will abort the product activation process and close the application. Do you want to leave anyway?",
                IDialogConstants.OK_LABEL
        );
    }
}
