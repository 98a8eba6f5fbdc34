/*
 * Runs the extract-field dialog as a single target page over one shared ExtractFieldState. The
 * caller passes the source document, the configured collections and the mapping, and opens the
 * dialog. It then reads the chosen connection, database, collection, mapping and overwrite flag
 * through getters that forward to that state.
 */
package t3.eldanex.gui.q.extract;

import java.util.List;

import app.evnorio.CollectionConfig;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.gui.wizard.BaseWizard;

public class  ExtractFieldWizard extends BaseWizard {



    private ExtractFieldState state;
    private TargetCollectionPage targetPage;



    public ExtractFieldWizard(DocumentField document, List<CollectionConfig> collections,
        CollectionConfig mapping)
    {
        this.state = new ExtractFieldState(document, collections, mapping);

        setWindowTitle("Extract field");
    }



    @Override
    public void addPages()
    {
        // The page must exist before canFinish or performFinish run, because both dereference
        // targetPage.
        this.targetPage = new ExtractFieldTargetPage(this, state);
        addWizardPage(targetPage);
    }



    @Override
    public boolean canFinish()
    {
        // Finish is enabled only while a page is shown and the target page reports a complete
        // selection that matches no configured collection.
        return (getContainer().getCurrentPage() != null &&
                targetPage.isPageComplete());
    }



    /**
     * The choice is read from the state after the dialog closes; finishing only needs a valid
     * target.
     */
    @Override
    public boolean performFinish()
    {
        return targetPage.isPageComplete();
    }



    public Connection2 getConnection() {
        return state.getConnection();
    }

    public String getDatabaseName() {
        return state.getDatabaseName();
    }

    public String getCollectionName() {
        return state.getCollectionName();
    }

    public CollectionConfig getMapping() {
        return state.getMapping();
    }

    public boolean isOverwrite() {
        return state.isOverwrite();
    }
}
