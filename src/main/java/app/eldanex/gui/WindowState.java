package app.eldanex.gui;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * The saved state of the connection tree ("OpenConnectionsTree"): the open connection nodes and
 * whether each was expanded. The tree fills it when the session is saved and is rebuilt from it,
 * in the parent and window the store names, at the next start.
 */
public class WindowState extends BaseTabDescriptor {

    static final String TYPE = "OpenConnectionsTree";

    /** An empty state, filled by the tree. */
    public WindowState() {
        super();
    }

    /** A state read back from the saved session. */
    public WindowState(Map<String, Object> saved) {
        super(saved);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public TabLayoutData createLayout(StateStore store) {
        return new DatabaseMenuOwner(this, store);
    }
}
