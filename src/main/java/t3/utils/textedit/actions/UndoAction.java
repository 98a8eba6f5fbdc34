/*
 * An editor action that undoes edits on a StyledText through TextUndoSupport rather than the
 * widget itself. It is labelled Undo and uses the general undo command id.
 */
package t3.utils.textedit.actions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.accel.ActionIds;
import t3.utils.gui.TextUndoSupport;
import t3.utils.gui.icons.IconKey;

public class UndoAction implements EditorAction {
    private StyledText styledText;

    public UndoAction(StyledText styledText) {
        this.styledText = styledText;
    }

    @Override
    public String getDescription() {
        return "Undo";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.Undo;
    }

    @Override
    public ActionIds getCommandId() {
        return ActionIds.GENERAL_UNDO;
    }
    
    @Override
    public void run() {
        // The undo history is handled by TextUndoSupport for this widget.
        TextUndoSupport.undo(styledText);
    }
}
