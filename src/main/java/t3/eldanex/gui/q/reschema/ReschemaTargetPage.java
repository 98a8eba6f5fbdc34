/*
 * Places the target page in the reschema flow after the source page and before the mapping page,
 * using pages held by the wizard.
 */
package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.wizard.IWizardPage;

class  ReschemaTargetPage extends ReschemaPage {



    final ReschemaWizard wizard;


    ReschemaTargetPage(ReschemaWizard wizard, ReschemaContext state)
    {
        super(state);
        this.wizard = wizard;
    }



    @Override
    public IWizardPage getNextPage()
    {
        return wizard.mappingPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return wizard.sourcePage;
    }
}
