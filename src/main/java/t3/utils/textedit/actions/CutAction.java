/*
 * An editor action that cuts the StyledText selection by invoking the widget's own cut action. It
 * also supplies the label, icon and command id that EditorAction asks for.
 */
package t3.utils.textedit.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.accel.ActionIds;
import t3.utils.gui.icons.IconKey;

public class CutAction implements EditorAction {
    private StyledText styledText;

    public CutAction(StyledText styledText) {
        this.styledText = styledText;
    }

    @Override
    public String getDescription() {
        return "Cut";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.Cut;
    }

    @Override
    public ActionIds getCommandId() {
        return ActionIds.CODE_EDITORS_CUT;
    }
    
    @Override
    public void run() {
        // ST.CUT runs the widget's built-in cut of the current selection.
        styledText.invokeAction(ST.CUT);
    }
}
