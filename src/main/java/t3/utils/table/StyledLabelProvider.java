package t3.utils.table;

import org.eclipse.jface.viewers.StyledString;

/**
 * Provides styled labels
 * @see LabelProvider2
 *
 */
public interface StyledLabelProvider extends LabelProvider2 {

    /**
     * Returns a styled label for the given element.
     *
     * @param element
     *            the element for which to return the label
     * @return the styled text
     */
    StyledString getStyledText(Object element);
}
