package app.tasks;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.items.Item;
import t3.utils.gui.dialogs.InputDialog;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The questions asked before a saved task or task folder is deleted or renamed.
 */
public final class TaskPrompts {

    private TaskPrompts() {
    }

    /** Asks whether the items shall be deleted; a folder goes with the tasks in it. */
    public static boolean confirm(List<Item> items, Shell shell) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        final String what;
        if (items.size() == 1) {
            final Item item = items.get(0);
            what = String.format("the %s \"%s\"", item.isContainer() ? "folder" : "task", item.getName());
        } else {
            what = String.format("the %d selected items", items.size());
        }
        final boolean folders = items.stream().anyMatch(Item::isContainer);
        return MessageDialogs.confirm(shell, "Delete",
                String.format("Do you want to delete %s?%s", what, folders ? "\nThe tasks in a folder are deleted with it." : ""));
    }

    /** Asks for a new name of the item; null when the user cancelled. */
    public static String input(Item item, Shell shell) {
        final String kind = item.isContainer() ? "folder" : "task";
        final InputDialog dialog = new InputDialog(shell, "Rename " + kind, "Type the new name for the " + kind, item.getName(),
                text -> StringUtils.isBlank(text) ? "The name must not be blank." : null);
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }
}
