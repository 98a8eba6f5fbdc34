package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField2;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;

/**
 * Wizard page showing the fields of the unit's sample source document as a tree, so the schema
 * the steps work on can be seen while the unit is set up.
 */
public class ReschemaBase extends BaseWizardPage {

    protected final ReschemaContext state;
    private TreeViewer fieldTree;

    public ReschemaBase(ReschemaContext state) {
        super("schemaPage");
        setTitle("Source schema");
        setDescription("Fields of the source documents");
        this.state = state;
    }

    @Override
    protected void createContent(Composite parent) {
        fieldTree = new TreeViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        fieldTree.setContentProvider(new DocumentTreeProvider(this));
        fieldTree.setLabelProvider(new DocumentLabelProvider(this));
        fieldTree.getControl().setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());
        refresh();
    }

    /** Shows the fields of the context's source document; none while there is no document. */
    @Override
    public void refresh() {
        if (fieldTree == null || fieldTree.getControl().isDisposed())
            return;
        var document = state.getSourceDocument();
        fieldTree.setInput(document == null ? new DocumentField2[0]
            : (DocumentField2[]) document.getChildren().toArray(new DocumentField2[0]));
        fieldTree.expandToLevel(2);
        super.refresh();
    }
}
