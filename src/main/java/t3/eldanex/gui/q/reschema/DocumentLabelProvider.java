/*
 * Labels DocumentField2 elements by their name, and any other element with an empty string.
 */
package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField2;

class  DocumentLabelProvider extends ColumnLabelProvider {



    final ReschemaBase wizard;


    DocumentLabelProvider(ReschemaBase wizard)
    {
        super();
        this.wizard = wizard;
    }



    @Override
    public String getText(Object element) {

        if (element instanceof DocumentField2 f)
            return f.getName();
        return "";
    }
}
