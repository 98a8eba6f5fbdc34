/*
 * Last page of the reschema flow. It reuses the preview scan but shows the documents after
 * ReschemaJob.preview applies the source tree and settings. Back leads to the merge preview page.
 */
package t3.eldanex.gui.q.reschema;

import java.util.List;

import org.bson.Document;
import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.reschema.ReschemaJob;

class  ReschemaResultPage extends MergePreviewPage {



    final ReschemaFlowWizard wizard;


    ReschemaResultPage(ReschemaFlowWizard wizard, ReschemaContext state) {
        super(state);
        this.wizard = wizard;
        setTitle("Result");
        setDescription("The first source documents as the steps reshape them");
    }




    /** The scanned documents as the unit's steps reshape them. */
    @Override
    protected List<Document> shownDocuments(List<Document> documents) {
        return ReschemaJob.preview(documents, wizard.state.getSourceTree(), wizard.state.getSettings());
    }

    @Override
    public IWizardPage getNextPage()
    {
        // No page follows the result.
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.mergePreviewPage;
    }
}
