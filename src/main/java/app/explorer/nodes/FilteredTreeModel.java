/*
 * Tree content model that narrows the shown children to nodes whose names contain the filter text,
 * ignoring case. getElements first clears the visible set. While a filter is active, it then walks
 * the whole tree and records each matching leaf with its ancestor path. getChildren keeps the
 * matching children, plus the non-matching ones that lie on such a path or whose parent's name
 * matches. setQueryFilter and setTextFilter swap the filter, and the recorded matches stay as they
 * are until the next getElements call.
 */
package app.explorer.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TreeViewer;

import app.eldanex.gui.AppWindow;
import app.sharing.ItemType;
import t3.utils.gui.ResultAdapter;
import t3.utils.gui.TraverseTextBase;

public class FilteredTreeModel extends TreeModel {

    /**
     * Maps each matching leaf to its path from itself up to the root, as built by getAncestorPath.
     */
    private final HashMap matchParents = new HashMap();
    private final Set matchingFolders = new HashSet();
    /**
     * Collects every node that filterChildren handed out since the last getElements call.
     */
    protected final Set visibleNodes = new HashSet();

    protected FilterCriteria filter;

    public FilteredTreeModel(final AppWindow appWindow, final TreeViewer treeViewer,
                             final ItemType preferredItemType) {
        super(appWindow, treeViewer, preferredItemType);
    }

    public void setQueryFilter(ResultAdapter adapter) {
        this.filter = new QueryFilterCriteria(this, adapter);
    }

    public void setTextFilter(TraverseTextBase adapter) {
        this.filter = new TextFilterCriteria(this, adapter);
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Cleared before the match scan, so the set only covers children returned after this call.
        visibleNodes.clear();
        if (filter != null && filter.isActive()) {
            collectMatches();
        }

        return super.getElements(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        Object[] allChildren = super.getChildren(parentElement);
        return filter == null || !filter.isActive() ?
                allChildren
                : filterChildren(allChildren);
    }

    private Object[] filterChildren(Object[] allChildren) {
        List<TreeNode2> children = Arrays.stream(allChildren)
                .filter(TreeNode2.class::isInstance)
                .map(TreeNode2.class::cast)
                .toList();
        // Matching ignores case, so a child named "Orders" matches the text "ord".
        List<TreeNode2> matchingChildren = children.stream()
                .filter(c -> StringUtils.containsIgnoreCase(c.getName(), filter.getFilterText()))
                .toList();
        // Replaced on each call, so it holds only the matching children that have children of
        // their own, taken from the latest parent asked for.
        matchingFolders.clear();
        matchingFolders.addAll(matchingChildren.stream()
                .filter(v -> !v.getChildren().isEmpty())
                .toList()
        );
        // A non-matching child stays visible if a matched leaf lies below it, or if its parent's
        // name matches; for "ord", every child of a folder named "orders" is kept.
        List<TreeNode2> inactiveMatches = children.stream()
                .filter(c -> !StringUtils.containsIgnoreCase(c.getName(), filter.getFilterText()))
                .toList().stream()
                .filter(v -> isAncestorOfMatch(v) ||
                        (v.getParent() != null
                                && StringUtils.containsIgnoreCase(v.getParent().getName(), filter.getFilterText()))).toList();
        // Matches come first, then the kept non-matches, each group in its original order.
        Object[] newChildren = ArrayUtils.addAll(matchingChildren.toArray(), inactiveMatches.toArray());
        visibleNodes.addAll(Arrays.asList(newChildren));

        return newChildren;
    }

    private boolean isAncestorOfMatch(final TreeNode2 node) {
        boolean r = false;
        // Scans every recorded path until one contains the node; no match found leaves r false.
        for (TreeNode2 p : (Set<TreeNode2>) matchParents.keySet()) {
            r = ((List<TreeNode2>) matchParents.get(p)).stream()
                    .anyMatch(v -> Objects.equals(node, v));
            if (r) {
                break;
            }
        }
        return r;
    }

    private void collectMatches() {
        // Depth-first walk with an explicit stack: nodes with children are pushed further, and
        // only childless nodes are collected, so a folder is never matched by its own name here.
        Stack stack = new Stack();

        stack.addAll(getRootNodes());

        Set toTest = new HashSet();
        while (!stack.isEmpty()) {
            TreeNode2 p = (TreeNode2) stack.pop();
            if (!p.getChildren().isEmpty()) {
                stack.addAll(p.getChildren());

            } else {
                toTest.add(p);
            }
        }

        matchParents.clear();
        for (TreeNode2 p : (Set<TreeNode2>) toTest) {
            // For a matching leaf "orders" under "db" under a root, the stored path is [orders,
            // db, root].
            if (filter.isActive() && matchesName(p, filter.getFilterText())) {
                List ancestors = getAncestorPath(p);
                matchParents.put(p, ancestors);
            }
        }
    }

    protected boolean matchesName(final TreeNode2 p, final String query) {
        return StringUtils.containsIgnoreCase(p.getName(), query);
    }

    /**
     * Starts at the node itself and climbs parents until null, so the root is last; a null
     * argument gives an empty list.
     */
    public List getAncestorPath(TreeNode2 p) {
        List path = new ArrayList();
        while (p != null) {
            path.add(p);
            p = p.getParent();
        }
        return path;
    }

}
