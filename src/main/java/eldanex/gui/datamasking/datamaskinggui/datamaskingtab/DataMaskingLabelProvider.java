package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtils;
import app.utils.ui.StyledLabelProvider;

/**
 * Supplies styled text for data masking units and greys out those that are disabled.
 */
class DataMaskingLabelProvider extends StyledLabelProvider {

    final DataMaskingTab tab;

    DataMaskingLabelProvider(final DataMaskingTab tab) {
        this.tab = tab;
    }

    public StyledString getStyledText(Object element) {
        if( element instanceof DataMaskingUnit ) {
            final DataMaskingUnit unit = (DataMaskingUnit) element;
            return unit.getDisplay().toStyledString();
        }

        // Elements that are not masking units get an empty label rather than null.
        return new StyledString("");
    }

    @Override
    public Color getForeground(Object element) {
        if( element instanceof DataMaskingUnit ) {
            final DataMaskingUnit unit = (DataMaskingUnit) element;
            // Disabled units are drawn in the table's own foreground faded by 100, so they follow
            // the current theme.
            if( !unit.isEnabled() )
                return ColorUtils.fade(tab.tab2.viewer.getTable().getForeground(), 100);
        }

        // Null leaves the viewer's default foreground in place.
        return null;
    }
}
