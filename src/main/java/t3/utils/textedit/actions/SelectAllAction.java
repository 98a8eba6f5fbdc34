/*
 * An editor action that selects all text in a StyledText by invoking the widget's own select-all
 * action. It is labelled Select all and uses the general select-all command id.
 */
package t3.utils.textedit.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.accel.ActionIds;
import t3.utils.gui.icons.IconKey;

public class SelectAllAction implements EditorAction {
    private StyledText styledText;

    public SelectAllAction(StyledText styledText) {
        this.styledText = styledText;
    }

    @Override
    public String getDescription() {
        return "Select all";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.SelectAll;
    }

    @Override
    public ActionIds getCommandId() {
        return ActionIds.GENERAL_SELECT_ALL;
    }
    
    @Override
    public void run() {
        // ST.SELECT_ALL runs the widget's built-in action that selects the whole text.
        styledText.invokeAction(ST.SELECT_ALL);
    }
}
