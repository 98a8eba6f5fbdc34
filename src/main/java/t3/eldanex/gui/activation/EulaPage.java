package t3.eldanex.gui.activation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

/**
 * The end user licence agreement, which must be accepted before anything else.
 */
public class EulaPage extends WizardPageBase {
    private Button acceptButton;

    public EulaPage(String pageName) {
        super(pageName);
        setPageComplete(false);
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
        heading.setText("End User License Agreement");
        heading.setFont(getTitleFont());

        StyledText text = createReadOnlyText(content, readAgreement());
        text.setWordWrap(true);
        GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
        textData.heightHint = 160;
        text.setLayoutData(textData);

        acceptButton = new Button(content, SWT.CHECK);
        acceptButton.setText("I accept the terms of the End User License Agreement");
        acceptButton.addListener(SWT.Selection, event -> {
            setPageComplete(acceptButton.getSelection());
            getContainer().updateButtons();
        });
        applyBackground(content);
    }

    private static String readAgreement() {
        try (InputStream in = EulaPage.class.getResourceAsStream("eula.txt")) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Could not read the license agreement");
            return "";
        }
    }

    /**
     * The agreement is the only step left for users who already have a licence.
     */
    public boolean canFinish() {
        return acceptButton != null && !acceptButton.isDisposed() && acceptButton.getSelection();
    }

    @Nonnull
    @Override
    public PageType getPageType() {
        return PageType.Eula;
    }

    @Override
    public IWizardPage getNextPage() {
        return getActivationWizard().activationPage;
    }
}
