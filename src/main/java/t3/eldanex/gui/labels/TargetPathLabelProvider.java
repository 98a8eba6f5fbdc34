/*
 * Supplies the target-path column text by casting each element to UnitView and asking it for that
 * text; the foreground stays the inherited default.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.UnitView;

public class TargetPathLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {

        UnitView itemView = (UnitView) element;

        return itemView.getTargetPathText();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }
}
