package t3.eldanex.gui.activation;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.common.license.diagnostics.DiagnosticReport;
import t3.common.license.diagnostics.DiagnosticRunner;

/**
 * Tries to reach the licence server with each proxy setup and shows the report, which the user can
 * copy into a support request.
 */
public class TroubleshootingPage extends WizardPageBase {
    private StyledText report;

    public TroubleshootingPage(String pageName) {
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
        heading.setText("Connection diagnostics");
        heading.setFont(getTitleFont());

        report = createReadOnlyText(content, "");
        report.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        applyBackground(content);
    }

    /**
     * Runs the diagnostics each time the page is shown.
     */
    @Override
    public void refresh() {
        if (report == null || report.isDisposed()) {
            return;
        }
        report.setText("Running the connection checks...");
        CompletableFuture<?> tests = DiagnosticRunner.runAllTests();
        tests.whenComplete((result, error) -> report.getDisplay().asyncExec(() -> {
            if (!report.isDisposed()) {
                report.setText(error == null ? ((DiagnosticReport) result).buildReportText() : "The checks failed: " + error);
            }
        }));
    }

    @Nonnull
    @Override
    public PageType getPageType() {
        return PageType.ProductActivation;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getActivationWizard().activationPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
