/*
 * Tree content over DocumentField2 nodes: the viewer input is an array of root nodes, and
 * children, parent and child presence are read directly from each node.
 */
package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField2;

class  DocumentTreeProvider implements ITreeContentProvider {



    final ReschemaBase wizard;


    DocumentTreeProvider(ReschemaBase wizard)
    {
        this.wizard = wizard;
    }

    @Override
    public Object[] getElements(Object sourceElement) {

        // The input must be a DocumentField2 array; any other input throws ClassCastException.
        return (DocumentField2[])sourceElement;
    }
    

    @Override
    public Object[] getChildren(Object parentElement)
    {
        var f = (DocumentField2)parentElement;
        return ((DocumentField2)parentElement).getChildren().toArray();
    }


    @Override
    public Object getParent(Object element)
    {
        return ((DocumentField2)element).getParent();
    }
    

    @Override
    public boolean hasChildren(Object element)
    {
        var f = (DocumentField2)element;
        return ((DocumentField2)element).hasChildren();
    }
}
