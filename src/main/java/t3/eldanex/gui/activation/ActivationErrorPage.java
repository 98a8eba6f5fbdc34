/*
 * Builds the finish page shown when activation fails: a warning header with an error message, link
 * rows for proxy settings, legacy license import and troubleshooting help, and a support report
 * link. buildContent creates the widgets once and keeps the message label in a field. refresh
 * later rewrites that label from the activation page's connectivity check and the current license
 * status. Back leads to the activation page and no next page follows, so the wizard can only be
 * finished or left from here.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.LicenseStatus;
import t3.utils.LicenseChecker;
import t3.utils.Resources2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.dialogs.tools.ProxySettings;
import t3.utils.gui.dialogs.tools.ReportGenerator;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

public class ActivationErrorPage extends WizardPageBase {
    /**
     * Set in buildContent and rewritten by refresh, so refresh has to run only after the content
     * has been built.
     */
    private Label errorLabel;

    public ActivationErrorPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite content) {
        Composite pageContent = new Composite(content, SWT.NONE);
        pageContent.setLayout(LayoutBuilder.create().setMargins(30, 30, 30, 0).setSpacing(0, 15).build());
        pageContent.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        Composite headerComposite = new Composite(pageContent, SWT.NONE);
        headerComposite.setLayout(LayoutBuilder.create().setColumns(2).build());
        headerComposite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        new Label(headerComposite, SWT.NONE).setImage(IconRegistry2.getIcon(IconKey.RegistrationWarning));
        Composite labelsComposite = new Composite(headerComposite, SWT.NONE);
        labelsComposite.setLayout(LayoutBuilder.create().setPadding(5).build());
        labelsComposite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        Label headerLabel = (Label) WidgetUtils.createTextControl(labelsComposite, false);
        headerLabel.setText("There was a problem activating DataPilot");
        headerLabel.setFont(getTitleFont());
        // Kept in errorLabel so refresh can replace this generic sentence with one that names a
        // reason.
        errorLabel = (Label) WidgetUtils.createTextControl(labelsComposite, false);
        errorLabel.setText("We encountered a problem during the product activation. To try again, click Back to restart the process.");

        WidgetUtils.addSpacer(pageContent);

        Label helpLabel = (Label) WidgetUtils.createTextControl(pageContent, false);
        helpLabel.setText("Should the issue persist, please contact your network administrator or try one of the following options:");

        Composite optionsComposite = new Composite(pageContent, SWT.NONE);
        optionsComposite.setLayout(LayoutBuilder.create().setPadding(5).build());

        addLinkRow(optionsComposite, IconKey.CogWheel, "Change network proxy settings", () -> ProxySettings.show(getShell()));
        addLinkRow(optionsComposite, IconKey.CogWheel, "Activate a legacy license", () -> {
            // Only a successful import, with the dialog confirmed and the license refreshed, jumps
            // straight to the legacy license page. A cancelled or admin-blocked import leaves this
            // page showing.
            if (getActivationWizard().importLicense()) {
                getContainer().showPage(getActivationWizard().legacyLicensePage);
            }
        });
        addLinkRow(optionsComposite, IconKey.Help, "Troubleshoot activation issues", () -> Program.launch(Resources2.links.getTroubleshootingUrl()));

        WidgetUtils.addSpacer(pageContent);

        Composite reportComposite = new Composite(pageContent, SWT.NONE);
        reportComposite.setLayout(LayoutBuilder.create().setPadding(15).build());
        reportComposite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        Link link = (Link) WidgetUtils.createTextControl(reportComposite, true);
        link.setText("Alternatively, generate the report with the link below and attach it to the <a>technical support request</a> for help.");
        link.addSelectionListener(new SupportLinkListener(this));
        addLinkRow(reportComposite, IconKey.GenerateDocumentation, "Generate report", () -> {
            try {
                // The checked exceptions from report generation are rethrown unchecked so the call
                // fits inside the Runnable that addLinkRow takes.
                ReportGenerator.generate(getShell(), null);
            } catch (MalformedURLException | ExecutionException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void refresh() {
        // Empty means no reason has been found yet, and each later check fills it only while it
        // stays empty. The leading colon lets it be spliced straight into the sentence.
        String reason = "";

        try {
            ListenableFuture<?> future = getActivationWizard().activationPage.connectivityCheck;

            // A check that is still running is not waited for and counts as no failure. Only a
            // finished future is read, and get rethrows its failure or cancellation as an
            // exception.
            if (future.isDone()) {
                future.get();
            }
        } catch (Exception e) {
            reason = ": Unable to connect to the authentication server";
        }

        // matches with an empty pattern is true only for the empty string, so the license status
        // is consulted only when the connectivity check gave no reason.
        if (reason.matches("")) {
            LicenseStatus info = LicenseChecker.getLicenseInfo().getStatus();
            // Status codes not listed here keep the reason empty, which gives the generic
            // sentence.
            switch (info.getStatusCode()) {
                case LICENSE_EXPIRED:
                    reason = ": License not yet installed or expired";
                    break;
                case USAGE_TOKEN_EXPIRED:
                    reason = ": Usage token expired";
                    break;
                case MACHINE_LIMIT_REACHED:
                    reason = ": Machine limit reached";
                    break;
                case NO_SEAT:
                    reason = ": No more seats available";
                    break;
                case DISABLED_BY_USER:
                    reason = ": License disabled by user";
                    break;
                case USAGE_DENIED_UNKNOWN_REASON:
                    reason = ": Unknown reason";
                    break;
                case DEPRECATED_LICENSE_TYPE:
                    reason = ": Deprecated license type";
                    break;
            }
        }

        // For example, a failed connectivity check gives "...product activation: Unable to connect
        // to the authentication server. To try again...". errorLabel sits in labelsComposite, then
        // headerComposite, then pageContent, and layout(true, true) re-lays out every descendant
        // of that.
        errorLabel.setText("We encountered a problem during the product activation" + reason + ". To try again, click Back to restart the process.");
        // re-layout from the page content so the changed text fits
        errorLabel.getParent().getParent().getParent().layout(true, true);
    }

    @Nonnull
    @Override
    public PageType getPageType() {
        // Makes the side navigation highlight the Finish entry while this page is shown.
        return PageType.Finish;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getActivationWizard().activationPage;
    }

    @Override
    public IWizardPage getNextPage() {
        // Returning null leaves no page after this one.
        return null;
    }
}
