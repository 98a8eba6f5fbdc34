package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.document.DocumentField2;

/**
 * The type column of a tree of document fields: a field shows its type's description; anything
 * else its text. Subclasses add their own nodes.
 */
public class DocsViewLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof DocumentField2) {
            return ((DocumentField2) element).getType().getDescription();
        }
        return element == null ? "" : String.valueOf(element);
    }

    /** The theme's colour; subclasses may highlight. */
    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }

    /** The same text, for cells too narrow to show it. */
    @Override
    public String getToolTipText(Object element) {
        return getText(element);
    }
}
