/*
 * Lone target-collection page of the extract-field wizard; it keeps a reference to its wizard and
 * ends the page sequence.
 */
package t3.eldanex.gui.q.extract;

import org.eclipse.jface.wizard.IWizardPage;

class  ExtractFieldTargetPage extends TargetCollectionPage {



    final ExtractFieldWizard wizard;


    ExtractFieldTargetPage(ExtractFieldWizard wizard, ExtractFieldState state)
    {
        super(state);
        this.wizard = wizard;
    }



    /**
     * Null means no page follows this one.
     */
    @Override
    public IWizardPage getNextPage()
    {
        return null;
    }
}
