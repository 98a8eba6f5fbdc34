package t3.eldanex.gui.events;

import app.utils.connman.Connection2;
import t3.utils.CloseRequest;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;

/**
 * A tab that shows one collection: it is asked before it closes and is told when a collection of
 * the connection tree changes, so it can follow a rename.
 */
public interface TabHost {

    /** Whether the tab may close now; may ask the user. */
    boolean canClose();

    /** Records in the request whether closing is vetoed. */
    void confirmClose(CloseRequest request);

    /** Whether the tab holds changes that closing would lose. */
    boolean isModified();

    /** A collection of the tree changed; newName is its name after a rename. */
    void onCollectionChanged(Connection2 connection, DatabaseNode database, ChangeEvent event, String newName);
}
