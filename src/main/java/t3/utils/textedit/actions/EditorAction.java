/*
 * Describes one editor command through its label, icon, command id and the work to run.
 */
package t3.utils.textedit.actions;

import t3.utils.accel.ActionIds;
import t3.utils.gui.icons.IconKey;

public interface EditorAction {
    String getDescription();
    IconKey getIcon();
    ActionIds getCommandId();
    void run();
}
