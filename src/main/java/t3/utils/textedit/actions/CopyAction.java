/*
 * An editor action that copies the StyledText selection by invoking the widget's own copy action.
 * It also supplies the label, icon and command id that EditorAction asks for.
 */
package t3.utils.textedit.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.accel.ActionIds;
import t3.utils.gui.icons.IconKey;

public class CopyAction implements EditorAction {
    private StyledText styledText;

    public CopyAction(StyledText styledText) {
        this.styledText = styledText;
    }

    @Override
    public String getDescription() {
        return "Copy";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.Copy;
    }

    @Override
    public ActionIds getCommandId() {
        return ActionIds.CODE_EDITORS_COPY;
    }
    
    @Override
    public void run() {
        // ST.COPY runs the widget's built-in copy of the current selection.
        styledText.invokeAction(ST.COPY);
    }
}
