/*
 * An editor action that delegates its work to the Runnable it is given and supplies only its label
 * and command id.
 */
package t3.utils.textedit.actions;

import t3.utils.accel.ActionIds;
import t3.utils.gui.icons.IconKey;

public class CopyWholeQueryAction implements EditorAction {
    private Runnable runnable;

    public CopyWholeQueryAction(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public String getDescription() {
        return "Copy whole query";
    }

    @Override
    public IconKey getIcon() {
        // This action has no icon.
        return null;
    }

    @Override
    public ActionIds getCommandId() {
        return ActionIds.COLLECTION_COPY_WHOLE_QUERY;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
