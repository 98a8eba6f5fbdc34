package t3.eldanex.gui.support;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

/**
 * Reopens the tree nodes that were open last time while the tree is still loading: it is told of
 * each node (of type N) as it arrives, with the node's key, keeps those whose key was stored as
 * open, and is ready once all stored keys have turned up. F is the kind of folder the nodes sit
 * in.
 */
public abstract class StringStorage<N, F> {

    private final String cacheKey;
    private final Set<String> pending;
    private final List<N> found = new ArrayList<>();
    private boolean listening = true;

    /** What the subclass registers with the tree model to be told of arriving nodes. */
    protected final BiConsumer<N, String> expandCache = this::update;

    /**
     * @param expanded keys of the nodes that were open
     * @param cacheKey name under which those keys were stored
     */
    protected StringStorage(TreeViewer viewer, List<String> expanded, String cacheKey) {
        this.pending = new LinkedHashSet<>(expanded);
        this.cacheKey = cacheKey;
    }

    /** A node arrived, with its key; both may be null. */
    public abstract void update(N item, String key);

    /** Starts listening for arriving nodes. */
    public abstract void attach();

    protected boolean isCacheReady() {
        return !listening || pending.isEmpty();
    }

    protected void stopListening() {
        listening = false;
        Logger.debug("Stopped reopening the nodes stored under {}; {} not found", cacheKey, pending.size());
    }

    /** Keeps the node for reopening when its key was stored as open. */
    protected void expandTo(N item, String key) {
        if (item != null && key != null && pending.remove(key)) {
            found.add(item);
        }
    }

    /** Opens every node kept so far. */
    protected void expandAll(TreeViewer viewer) {
        found.forEach(n -> viewer.setExpandedState(n, true));
    }
}
