package t3.utils.toolbar;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.testing.TestIds;

/**
 * Gives the items of a tool bar the ids UI tests find them by (see {@link TestIds}). One made for
 * a given tool bar only takes that bar's items, so an id can not end up on an item of another bar
 * by mistake.
 */
public class ToolBarRegistry {

    private final ToolBar toolBar;

    /** A registry for the items of any tool bar. */
    public ToolBarRegistry() {
        this(null);
    }

    public ToolBarRegistry(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * @throws IllegalArgumentException when the registry belongs to a tool bar and the item is on
     * another one
     */
    public void register(ToolItem item, String id) {
        if (item == null || item.isDisposed()) {
            return;
        }
        if (toolBar != null && item.getParent() != toolBar) {
            throw new IllegalArgumentException("Tool item " + id + " is not on this registry's tool bar");
        }
        TestIds.assign(item, id);
    }
}
