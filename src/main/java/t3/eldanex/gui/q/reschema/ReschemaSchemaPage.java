/*
 * Places this page in the reschema flow between the target page and the merge preview page, using
 * pages held by the wizard.
 */
package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.wizard.IWizardPage;

class  ReschemaSchemaPage extends ReschemaBase {



    final ReschemaFlowWizard wizard;


    ReschemaSchemaPage(ReschemaFlowWizard wizard, ReschemaContext state)
    {
        super(state);
        this.wizard = wizard;
    }



    @Override
    public IWizardPage getNextPage()
    {
        return wizard.mergePreviewPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return wizard.targetPage;
    }
}
