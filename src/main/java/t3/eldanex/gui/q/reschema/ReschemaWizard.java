package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;

import t3.utils.gui.wizard.BaseWizard;

/**
 * Wizard that sets the source of a reschema unit. The start page picks the mode: a new source is
 * chosen on the source page and ends the wizard; a merge shows the schema first, then the source
 * and a preview of the merged documents. All pages work on the shared state.
 */
public class ReschemaWizard extends BaseWizard {

    final ReschemaContext state;

    IWizardPage startPage;
    IWizardPage schemaPage;
    ReschemaSourcePage sourcePage;
    MergePreviewPage previewPage;
    /** The page after the target page; only the flow wizard has one. */
    IWizardPage mappingPage;

    public ReschemaWizard(ReschemaContext state) {
        this.state = state;
        setWindowTitle("Reschema");
    }

    @Override
    public void addPages() {
        startPage = addWizardPage(new ReschemaStartPage(this, state));
        schemaPage = addWizardPage(new ReschemaBase(state));
        sourcePage = addWizardPage(new ReschemaSourcePage(this, state.getOptions(), true, true, true));
        previewPage = addWizardPage(new MergePreviewPage(state));
    }

    /**
     * Moving forward onto a preview page starts its scan; leaving the source page for it first
     * commits the source page's fetch options, which starts the scan as well.
     */
    @Override
    public void setContainer(IWizardContainer container) {
        super.setContainer(container);
        if (container instanceof WizardDialog dialog)
            dialog.addPageChangingListener(this::onPageChanging);
    }

    private void onPageChanging(PageChangingEvent event) {
        if (!(event.getTargetPage() instanceof MergePreviewPage preview))
            return;
        if (preview.getPreviousPage() != event.getCurrentPage())
            return;
        if (event.getCurrentPage() == sourcePage)
            sourcePage.performFinish();
        else
            preview.refreshPreview();
    }

    /** A new source can be taken as soon as the source page is shown; a merge once its preview is ready. */
    @Override
    public boolean canFinish() {
        var current = getContainer().getCurrentPage();
        if (state.getSourceMode() == SourceMode.CHANGE_SOURCE)
            return current == sourcePage;
        return current == previewPage && previewPage.isPageComplete();
    }

    @Override
    public boolean performFinish() {
        return sourcePage == null || sourcePage.performFinish();
    }

    @Override
    public boolean performCancel() {
        if (previewPage != null)
            previewPage.performCancel();
        return true;
    }
}
