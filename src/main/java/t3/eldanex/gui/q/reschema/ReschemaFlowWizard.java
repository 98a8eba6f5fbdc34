package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard that sets where a reschema unit writes: the target collection, the source schema the
 * unit maps from, a preview of the reshaped documents and the result. It has no source page, so
 * the target page is its first.
 */
public class ReschemaFlowWizard extends ReschemaWizard {

    ReschemaTargetPage targetPage;
    MergePreviewPage mergePreviewPage;
    IWizardPage resultPage;

    public ReschemaFlowWizard(ReschemaContext state) {
        super(state);
    }

    @Override
    public void addPages() {
        targetPage = addWizardPage(new ReschemaTargetPage(this, state));
        mappingPage = addWizardPage(new ReschemaSchemaPage(this, state));
        mergePreviewPage = addWizardPage(new MergePreviewPage(state));
        resultPage = addWizardPage(new ReschemaResultPage(this, state));
    }

    /** Finished from the result page, once its scan is done. */
    @Override
    public boolean canFinish() {
        var current = getContainer().getCurrentPage();
        return current == resultPage && current.isPageComplete() && targetPage.isPageComplete();
    }

    @Override
    public boolean performFinish() {
        return targetPage.isPageComplete();
    }

    @Override
    public boolean performCancel() {
        mergePreviewPage.performCancel();
        ((MergePreviewPage) resultPage).performCancel();
        return true;
    }
}
