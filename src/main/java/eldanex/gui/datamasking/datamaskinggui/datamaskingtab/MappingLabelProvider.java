/*
 * Styled label provider for DataMaskingUnit rows, giving each unit its 1-based position as text
 * and fading disabled units; every other element gets empty text and the default colour.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.swt.StyledLabelProvider;
import t3.utils.gui.ColorRegistry;

class MappingLabelProvider extends StyledLabelProvider {
    final DataMaskingTab view;

    MappingLabelProvider(DataMaskingTab view) {
        this.view = view;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof DataMaskingUnit) {
            boolean enabled = ((DataMaskingUnit)element).isEnabled();
            // Disabled units get the table's foreground faded by 100, and null tells the viewer to
            // use its default colour.
            return enabled ? null : ColorRegistry.fade(view.tab2.viewer.getTable().getForeground(), 100);
        }

        return null;
    }

    public StyledString getStyledText(Object element) {
        if (element instanceof DataMaskingUnit) {
            DataMaskingUnit unit = (DataMaskingUnit)element;
            // The text is the unit's position in tab2's unit list plus one, so the first unit
            // shows "1".
            return new StyledString(Integer.toString(view.tab2.getUnits().indexOf(unit)+1));
        }
        return new StyledString("");
    }
}
