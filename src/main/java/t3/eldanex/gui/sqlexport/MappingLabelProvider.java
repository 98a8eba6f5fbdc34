/*
 * Shows mapped values as text in a table column, formatting each one through its datum handler
 * with the format from its field's type settings. A supplied function picks the foreground color.
 */
package t3.eldanex.gui.sqlexport;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.SqlValue;
import t3.utils.sqlexport.mongomappings.MappedValue;

/**
 * Label provider for mapped values with a configurable foreground color.
 */
class MappingLabelProvider extends ColumnLabelProvider {

    /** The owner. */
    final MappingTable owner;

    /** The colorizer. */
    final BiFunction foregroundOverride;

    MappingLabelProvider(MappingTable owner, BiFunction foregroundOverride) {
        this.owner = owner;
        this.foregroundOverride = foregroundOverride;
    }

    /** {@inheritDoc} */
    @Override
    public String getText(Object element) {

        // Return the text of the migrated value.
        String text = "";
        // Elements other than mapped values show as empty text.
        if (element instanceof MappedValue) {
            MappedValue m = (MappedValue) element;
            // A null mapped value returns empty text before its field or value is read.
            if (m.isNull()) {
                return "";
            }
            SqlFormat format = m.getField().getType().getSettings().getFormat();
            SqlValue v = m.getValue();
            text = v.getDatum().getHandler().toNativeDisplayString(format, v.getDatum());
        }
        return text;
    }
    /** {@inheritDoc} */
    @Override
    public Color getForeground(Object element) {
        // The function receives the element and the default color, and its result is used as the
        // color.
        return (Color) foregroundOverride.apply(element, super.getForeground(element));
    }
}
