/*
 * Builds the page where the user chooses between the license manager and the access manager and
 * enters an endpoint. buildContent adds the header and delegates to buildEndpointSection, which
 * creates two radio buttons and an endpoint field. The selection is preset from
 * AccessManagerSettings and the field is prefilled from EndpointConfig. Each getNextPage call
 * writes the choice and the text back to both stores and leads to the login page.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.auth.access.AccessManagerSettings;
import t3.auth.access.EndpointConfig;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class ServiceManagerPage extends WizardPageBase {
    private Text endpointText;
    /**
     * Its selection decides what saveEndpoint stores as the access manager's enabled flag.
     */
    Button accessManagerButton;

    public ServiceManagerPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite content) {
        Composite pageContent = new Composite(content, SWT.NONE);
        pageContent.setLayout(LayoutBuilder.create().setSpacing(-1, 15).setMargins(30, 30, 30, 30).build());
        pageContent.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        Label headerLabel = (Label) WidgetUtils.createTextControl(pageContent, false);
        headerLabel.setText("Registration/Login service manager");
        headerLabel.setFont(getTitleFont());
        Label infoLabel = (Label) WidgetUtils.createTextControl(pageContent, false);
        infoLabel.setText("Choose a service as the interaction endpoint for registration or authentication.");

        WidgetUtils.addSpacer(pageContent);

        buildEndpointSection(pageContent);
    }

    private void buildEndpointSection(Composite content) {
        Composite pageContent = new Composite(content, SWT.NONE);
        pageContent.setLayout(LayoutBuilder.create().setSpacingWithMargin(0, 5).build());
        pageContent.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

        // Both radio buttons share one parent, so SWT keeps exactly one of them selected.
        Button licenseManagerButton = new Button(pageContent, SWT.RADIO);
        licenseManagerButton.setText("Enable License Manager");
        licenseManagerButton.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());
        accessManagerButton = new Button(pageContent, SWT.RADIO);
        accessManagerButton.setText("Enable Access Manager");
        accessManagerButton.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());

        Composite endpointComposite = new Composite(pageContent, SWT.NONE);
        endpointComposite.setLayout(LayoutBuilder.create().setColumns(2).build());
        endpointComposite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

        Label endpointLabel = new Label(endpointComposite, SWT.NONE);
        endpointLabel.setText("Endpoint:");
        endpointText = (Text) WidgetFactory2.textFactory.create(endpointComposite);
        endpointText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

        // The initial selection mirrors the stored setting, and the endpoint row can be used only
        // when the access manager is on.
        if (AccessManagerSettings.getInstance().isEnabled()) {
            accessManagerButton.setSelection(true);
            WidgetUtils.setChildrenEnabled(endpointComposite, true);
        } else {
            licenseManagerButton.setSelection(true);
            WidgetUtils.setChildrenEnabled(endpointComposite, false);
        }

        String endpoint = EndpointConfig.getInstance().getEndpoint();

        // A null, empty or whitespace-only stored endpoint leaves the field as created, so blanks
        // are not copied in.
        if (!StringUtils.isBlank(endpoint)) {
            endpointText.setText(endpoint);
        }

        accessManagerButton.addSelectionListener(new AccessManagerSelectionListener(this, endpointComposite));
        licenseManagerButton.addSelectionListener(new LicenseManagerSelectionListener(this, licenseManagerButton, endpointComposite));
    }

    /**
     * The same text goes to both AccessManagerSettings and EndpointConfig, even when the license
     * manager is selected.
     */
    private void saveEndpoint() {
        AccessManagerSettings.getInstance().setEnabled(accessManagerButton.getSelection());
        AccessManagerSettings.getInstance().setEndpoint(endpointText.getText());
        EndpointConfig.getInstance().setEndpoint(endpointText.getText());
    }

    @Nonnull
    @Override
    public PageType getPageType() {
        return PageType.ServiceManager;
    }

    @Override
    public IWizardPage getNextPage() {
        // Saving is a side effect of asking for the next page, so the settings are persisted every
        // time this method runs, before the login page is returned.
        saveEndpoint();
        return getActivationWizard().loginPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getActivationWizard().activationPage;
    }
}
