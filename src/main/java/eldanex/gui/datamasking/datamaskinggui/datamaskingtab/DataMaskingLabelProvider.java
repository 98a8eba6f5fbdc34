/*
 * Supplies styled text and foreground colour for the data masking units listed in the tab's unit
 * table. Each value is read from the unit itself, and elements that are not units get empty text
 * and the default colour.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorRegistry;
import t3.utils.swt.StyledLabelProvider;

class DataMaskingLabelProvider extends StyledLabelProvider {

    final DataMaskingTab tab;

    DataMaskingLabelProvider(final DataMaskingTab tab) {
        this.tab = tab;
    }

    public StyledString getStyledText(Object element) {
        if( element instanceof DataMaskingUnit ) {
            final DataMaskingUnit unit = (DataMaskingUnit) element;
            // The source, then where the masked documents go and how many fields are masked.
            final StyledString text = new StyledString(unit.getDatabaseName() + "." + unit.getCollectionName());
            // The qualifier style sets the arrow, target and rule count apart from the source
            // name; for example source db.users, target masked.users and 3 rules reads "db.users
            // →  masked.users  (3 masked fields)".
            text.append("  \u2192  " + unit.getTargetDatabase() + "." + unit.getTargetCollection()
                    + "  (" + unit.getConfiguration().getRuleCount() + " masked fields)", StyledString.QUALIFIER_STYLER);
            return text;
        }

        // Any other element gets an empty string rather than null.
        return new StyledString("");
    }

    @Override
    public Color getForeground(Object element) {
        if( element instanceof DataMaskingUnit ) {
            final DataMaskingUnit unit = (DataMaskingUnit) element;
            // Disabled units are drawn in the table's own foreground colour faded by 100; enabled
            // units fall through to null, which leaves the viewer's default colour.
            if( !unit.isEnabled() )
                return ColorRegistry.fade(tab.tab2.viewer.getTable().getForeground(), 100);
        }

        return null;
    }
}
