package app.explorer.nodes;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.support.StringStorage;
import t3.utils.mode.UiMode;
import t3.utils.swt.WidgetUtils;

/** Listens to load up expanded node cache when necessary, using nodes in the tree to set it up. */
class ExpandCacheListener extends  StringStorage<ConnectionNode, ConnectionFolder> {

    final boolean registerCleanup;
    final TreeModel owner;

    ExpandCacheListener(TreeModel owner, TreeViewer viewer, List<String> expanded,
                        String cacheKey, boolean registerCleanup) {
        super(viewer, expanded, cacheKey);
        this.owner = owner;
        this.registerCleanup = registerCleanup;
    }

    /* Expands cached nodes as they load and stops listening once the cache is ready. */
    @Override
    public void update(ConnectionNode item, String eventName) {
        // An event with both values null carries nothing to expand.
        if (item == null && eventName == null) return;
        // Expansion from the cache only happens when no UI mode is active.
        if (UiMode.current() != null) return;

        if (isCacheReady()) {
            // The cache is loaded, so stop listening.
            stopListening();
            owner.removeChangeListener(expandCache);
            Logger.debug("Removed listener to load expand node cache, loaded successfully.");
        } else {
            // The cache is still loading, keep expanding
            expandTo(item, eventName);
            if (isCacheReady()) {
                // Expanding touches widgets, so it runs later on the viewer's UI thread. It starts
                // only once the last cached node has been reached.
                WidgetUtils.runAsync(owner.treeViewer.getControl(), () -> {
                    // disable redraw while expanding
                    owner.treeViewer.getTree().setRedraw(false);
                    // With redraw off, the tree repaints once after all nodes expand rather than
                    // once per node.
                    expandAll(owner.treeViewer);
                    // re-enable the redraw operation
                    owner.treeViewer.getTree().setRedraw(true);
                });
            }
        }
    }

    @Override
    public void attach() {
        // Without cleanup registration, the listener is never added to the model, so no dispose
        // hook is needed.
        if (!registerCleanup) return;

        // Register the expand cache on the tree model
        owner.addChangeListener(expandCache);
        // Unregister it when the tree is disposed
        owner.treeViewer.getTree().addDisposeListener(e -> owner.removeChangeListener(expandCache));
    }
}
