package t3.items;

import t3.utils.gui.icons.IconKey;
import t3.utils.swt.tabs.SessionContext;

/**
 * An entry of the task store as My Resources lists it: a task, or a folder of tasks whose
 * children the store finds by the folder's id.
 */
public interface Item {

    String getId();

    /** The key the tree remembers the entry by (expanded state, selection). */
    String getKey();

    String getName();

    IconKey getIcon();

    /** True for a folder of tasks. */
    boolean isContainer();

    /** True when the entry holds a task that can be opened. */
    boolean hasTasks();

    /** Opens the task in the window's tabs. */
    void show(SessionContext tabs);
}
