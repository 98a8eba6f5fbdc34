/*
 * Text each unit view gives the label providers for its columns and tooltip.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;

public interface UnitView {

    String getLabelText();
    String getTargetPathText();
    String getTooltipText();
    StyledString getStyledText();
}
