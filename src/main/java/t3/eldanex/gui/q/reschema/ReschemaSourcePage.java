/*
 * Fetch-options page whose neighbours depend on the shared source mode. In CHANGE_SOURCE it
 * follows the start page and ends the wizard; otherwise it sits between the schema page and the
 * preview page.
 */
package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.fetch.FetchOptions;
import t3.eldanex.gui.query.wizard.FetchPageBase;

class  ReschemaSourcePage extends FetchPageBase {



    final ReschemaWizard wizard;


    ReschemaSourcePage(ReschemaWizard wizard, FetchOptions options, boolean singleConnection, boolean allowForking, boolean allowTailing) {
        super(options, singleConnection, allowForking, allowTailing);
        this.wizard = wizard;
    }



    @Override
    public IWizardPage getNextPage()
    {
        var state = wizard.state;
        // In change-source mode this is the last page of the wizard
        if (state.getSourceMode() == SourceMode.CHANGE_SOURCE)
            return null;
        return wizard.previewPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        var state = wizard.state;
        if (state.getSourceMode() == SourceMode.CHANGE_SOURCE)
            return wizard.startPage;
        return wizard.schemaPage;
    }

    @Override
    public boolean performFinish()
    {
        // The preview scan is started before the base finish logic runs, whatever that logic
        // returns.
        wizard.previewPage.refreshPreview();
        return super.performFinish();
    }
}
