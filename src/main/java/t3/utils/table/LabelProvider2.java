package t3.utils.table;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Provides labels and possibly icons for items in a table.
 * @see StyledLabelProvider
 */
public interface LabelProvider2 {

    /**
     * Returns the label text for the given element.
     *
     * @param element the element for which to provide the label text
     * @return the label text to display
     */
    public String getText(final Object element);

    /**
     * Returns the label image for the given element.
     *
     * @param element the element for which to provide the label image
     * @return the label image to display
     */
    public default Image getImage(final Object element) {
        // Only getText is abstract, so a lambda can serve as a provider. Every default returns
        // null, meaning no styling.
        return null;
    }

    /**
     * Returns the color of the background for the given element.
     *
     * @param element
     *            the element for which to provide the background color
     * @return the color of the background or <code>null</code> to use the
     *         default background color
     */
    public default Color getBackground(final Object element) {
        return null;
    }

    /**
     * Returns the color of the foreground text for the given element.
     *
     * @param element the element for which to provide the foreground color
     * @return the color of the foreground text or <code>null</code> to use the default foreground color
     */
    public default Color getForeground(final Object element) {
        return null;
    }

    /**
     * Returns the font for the given element.
     *
     * @param element the element for which to provide the font
     * @return the font or <code>null</code> to use the default font
     */
    public default Font getFont(final Object element) {
        return null;
    }

    /**
     * Returns the tooltip text for the given data element in this cell.
     *
     * @param element
     *            the element
     * @return String the tooltip, {@code null} by default
     */
    public default String getToolTipText(final Object element) {
        return null;
    }
}
