/*
 * Fills the number column: a UnitRow shows its index as decimal text, and any other UnitView shows
 * nothing.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.UnitRow;
import t3.eldanex.gui.model.UnitView;

public class UnitNumberLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {

        UnitView itemView = (UnitView) element;

        if (itemView instanceof UnitRow) {
            return Integer.toString(((UnitRow) itemView).getIndex());
        } else {
            // A null text leaves the cell empty for views that are not rows.
            return null;
        }
    }

    @Override
    public Color getForeground(Object element) {

        return super.getForeground(element);
    }

}
