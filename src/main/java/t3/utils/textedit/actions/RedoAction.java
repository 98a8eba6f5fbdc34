/*
 * An editor action that redoes edits on a StyledText through TextUndoSupport rather than the
 * widget itself. It is labelled Redo and uses the general redo command id.
 */
package t3.utils.textedit.actions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.accel.ActionIds;
import t3.utils.gui.TextUndoSupport;
import t3.utils.gui.icons.IconKey;

public class RedoAction implements EditorAction {
    private StyledText styledText;

    public RedoAction(StyledText styledText) {
        this.styledText = styledText;
    }

    @Override
    public String getDescription() {
        return "Redo";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.Redo;
    }

    @Override
    public ActionIds getCommandId() {
        return ActionIds.GENERAL_REDO;
    }
    
    @Override
    public void run() {
        // The redo history is handled by TextUndoSupport for this widget.
        TextUndoSupport.redo(styledText);
    }
}
