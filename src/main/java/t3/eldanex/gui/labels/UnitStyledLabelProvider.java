/*
 * Labels the unit column with styled text and a tooltip, both taken from the element cast to
 * UnitView. Implementing IStyledLabelProvider lets a DelegatingStyledCellLabelProvider wrap this
 * class and draw the styled string.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.UnitView;

public class UnitStyledLabelProvider extends ColumnLabelProvider
        implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    @Override
    public String getToolTipText(Object element) {
        UnitView itemView = (UnitView) element;

        return itemView.getTooltipText();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }

    @Override
    public StyledString getStyledText(Object element) {

        UnitView unitView = (UnitView) element;
        return unitView.getStyledText();
    }
}
