/*
 * An editor action that pastes into the StyledText by invoking the widget's own paste action. It
 * also supplies the label, icon and command id that EditorAction asks for.
 */
package t3.utils.textedit.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.accel.ActionIds;
import t3.utils.gui.icons.IconKey;

public class PasteAction implements EditorAction {
    private StyledText styledText;

    public PasteAction(StyledText styledText) {
        this.styledText = styledText;
    }

    @Override
    public String getDescription() {
        return "Paste";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.Paste;
    }

    @Override
    public ActionIds getCommandId() {
        return ActionIds.CODE_EDITORS_PASTE;
    }
    
    @Override
    public void run() {
        // ST.PASTE runs the widget's built-in paste at the caret or over the selection.
        styledText.invokeAction(ST.PASTE);
    }
}
