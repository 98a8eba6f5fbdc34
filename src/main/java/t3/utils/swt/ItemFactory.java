package t3.utils.swt;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;

/**
 * Labels the choice column of a {@link TreeItemsComposite}: the row's current choice as styled
 * text, greyed where the row cannot be edited.
 */
public abstract class ItemFactory extends StyledCellLabelProvider {

    /** Whether the row's choice may be changed now. */
    protected abstract boolean canEdit(Object element);

    protected abstract StyledString getStyledText(Object element);

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        StyledString text = getStyledText(element);
        cell.setText(text.getString());
        cell.setStyleRanges(text.getStyleRanges());
        cell.setForeground(canEdit(element) ? null : cell.getControl().getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        super.update(cell);
    }
}
