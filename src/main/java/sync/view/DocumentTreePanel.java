package sync.view;

import java.util.List;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.DocumentField2;
import app.utils.document.FieldContainer;

/**
 * The tree of one side of a sync view: compared documents with their fields, coloured by the kind
 * of difference found.
 */
public class DocumentTreePanel extends Composite {

    private final TreeViewer viewer;

    public DocumentTreePanel(Composite parent, DiffStyledLabelProvider labelProvider) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setUseHashlookup(true);
        viewer.setContentProvider(new FieldTreeContent());
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    public Tree getTree() {
        return viewer.getTree();
    }

    /** Documents at the top; containers open onto their fields or elements. */
    private static final class FieldTreeContent implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            if (parent instanceof FieldContainer) {
                return ((FieldContainer) parent).getChildren().toArray();
            }
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof DocumentField2 ? ((DocumentField2) element).getParent() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof FieldContainer && ((FieldContainer) element).hasChildren();
        }
    }
}
