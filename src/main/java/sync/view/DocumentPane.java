package sync.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * One side of a sync view: the tree of the page's documents of that side.
 */
public class DocumentPane extends Composite {

    private final DocumentTreePanel treePanel;

    public DocumentPane(Composite parent, DiffStyledLabelProvider labelProvider) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        treePanel = new DocumentTreePanel(this, labelProvider);
    }

    public DocumentTreePanel getTreePanel() {
        return treePanel;
    }

    /** Shows the documents; the viewer gets its own copy of the list. */
    public void showDocuments(DocumentList documents) {
        treePanel.getViewer().setInput(documents.toList());
    }
}
