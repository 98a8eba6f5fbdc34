package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Final page of the flow wizard, showing the merge result with no further page.
 */
class  ReschemaResultPage extends MergePreviewPage {



    final ReschemaFlowWizard wizard;


    ReschemaResultPage(ReschemaFlowWizard wizard, ReschemaContext state) {
        super(state);
        this.wizard = wizard;
    }




    /**
     * Returning null makes this the last page.
     */
    @Override
    public IWizardPage getNextPage()
    {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.mergePreviewPage;
    }
}
