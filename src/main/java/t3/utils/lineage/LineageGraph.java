/*
 * Holds a tree of lineage nodes under one RootContextNode, whose handle carries the root dataset.
 * Most queries walk the tree through getAllNodes in depth-first pre-order, then read datasets,
 * source names and field mappings from document handles and column nodes. Pruning repeatedly finds
 * datasets that no node refers to by name and cuts them out until none are left, and it always
 * keeps the root dataset. Serialization goes through a versioned toMap and fromMap pair; equality
 * is delegated to LineageEquality and paired with a constant hash.
 */
package t3.utils.lineage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;

import t3.utils.TypeFilter;

/**
 * Represents a graph of {@link Dataset}s and mappings between them.
 */
@SuppressWarnings("unchecked")
public class LineageGraph {

    private static final int VERSION = 1;

    /**
     * The field is package-private so that LineageEquality can read it directly. It is final, so a
     * graph keeps the same root for its whole life.
     */
    final RootContextNode root;

    /**
     * Creates a new graph that starts with an object at the root level.
     */
    public LineageGraph(final Dataset rootDs) {
        // The root handle is built from the dataset alone. An empty GroupNode is attached so that
        // getRootObjectNode returns a node for a new graph.
        root = new RootContextNode(new DatasetHandle(rootDs));
        root.setChild(new GroupNode());
    }

    private LineageGraph(final RootContextNode root) {
        // Only fromMap uses this constructor. It rejects a null root so that every tree walk has a
        // node to start from.
        Validate.notNull(root);
        this.root = root;
    }

    /**
     * Root node for the graph.
     */
    public RootContextNode getRoot() {
        return root;
    }

    /**
     * Object node for the document at the root of the graph.
     */
    public GroupNode getRootObjectNode() {
        return root.getObjectNode();
    }

    /**
     * Root dataset of the graph.
     */
    public Dataset getRootDataset() {
        return getRoot().getHandle().getDataset();
    }

    /**
     * Adds a key to the given object node.
     */
    public void addObjectKey(final GroupNode obj, final String fieldKey) {
        obj.addKey(fieldKey);
    }

    /**
     * Adds a key alias to the given object node.
     */
    public void addObjectAlias(final GroupNode obj, final String fieldKey) {
        obj.addAlias(fieldKey);
    }

    /**
     * Returns the full list of all {@link Dataset}s used in this graph.
     */
    public List<Dataset> getAllDatasets() {
        // Datasets come only from document nodes. Each handle adds its own dataset, followed by
        // one dataset per field lineage, in tree order. The result is a List, so a dataset reached
        // from several handles appears more than once.
        final List<DocumentNode> documentNodes = TypeFilter.ofType(getAllNodes(), DocumentNode.class);
        final List<Dataset> datasets = new ArrayList<>();

        for (final DocumentNode documentNode : documentNodes) {
            final DatasetHandle handle = documentNode.getHandle();
            datasets.add(handle.getDataset());

            for (final FieldLineage fieldLineage : handle.getFieldLineages()) {
                datasets.add(fieldLineage.getDataset());
            }
        }

        return datasets;
    }

    /**
     * Returns a set of the datasets that won't be needed to reproduce the same lineage through removeUnusedDatasets(),
     * relative to the current state of the graph. This does not modify the graph this is called on.
     *
     * @return set of unused datasets
     */
    public Set<Dataset> getUnusedDatasets() {
        // The serialization round trip gives an independent copy, so pruning it leaves this graph
        // untouched. removeAll then matches the copy's datasets against this graph's datasets
        // through the Dataset subclasses' equals and hashCode.
        final LineageGraph copy = LineageGraph.fromMap(toMap());
        copy.removeUnusedDatasets();

        final Set<Dataset> unused = new HashSet<>(getAllDatasets());
        unused.removeAll(copy.getAllDatasets());
        return unused;
    }

    /**
     * Returns whether this graph contains unused datasets that could be removed.
     */
    public boolean hasUnusedDatasets() {
        // Each call serializes, copies and prunes the whole graph again.
        return !getUnusedDatasets().isEmpty();
    }

    /**
     * Removes unused datasets from this graph, mutating it in-place.
     */
    public void removeUnusedDatasets() {
        // The loop runs until a pass finds nothing to remove. Removing a dataset can cut away the
        // nodes that were the only references to other datasets. For example, if dataset A is
        // unused and a column under A's document node was the only reference to B, the first pass
        // removes A and the second pass removes B.
        while (true) {
            final Set<Dataset> unusedDatasets = findRemovableDatasets();

            if (unusedDatasets.isEmpty()) {
                break;
            }

            for (final Dataset dataset : unusedDatasets) {
                removeDataset(dataset);
            }
        }
    }

    private Set<Dataset> findRemovableDatasets() {
        // The set starts with every dataset and strikes out each one whose name is referenced.
        // References are by name, so datasets that share a name are kept or dropped together.
        final Set<Dataset> potentiallyUnused = new HashSet<>(getAllDatasets());

        for (final LineageNode node : getAllNodes()) {
            if (node instanceof ColumnRef) {
                final String name = ((ColumnRef) node).getSource().getDatasetName();
                potentiallyUnused.removeIf(ds -> ds.getName().equals(name));
            } else if (node instanceof DocumentNode) {
                final DatasetHandle handle = ((DocumentNode) node).getHandle();

                // A handle may have no source name, and then it keeps no dataset alive through
                // that name.
                if (handle.getSourceName() != null) {
                    potentiallyUnused.removeIf(ds -> ds.getName().equals(handle.getSourceName()));
                }

                for (final FieldLineage fieldLineage : handle.getFieldLineages()) {
                    potentiallyUnused.removeIf(ds -> ds.getName().equals(fieldLineage.getSourceName()));
                }
            }
        }

        // The root dataset is always kept even if nothing names it, so removeDataset's exception
        // is never reached from removeUnusedDatasets.
        potentiallyUnused.remove(getRootDataset());

        return potentiallyUnused;
    }

    /**
     * Returns the list of all nodes in the graph.
     */
    public List<LineageNode> getAllNodes() {
        // The list is in depth-first pre-order: each node comes before its descendants, and the
        // children of a GroupNode follow the order of entries().
        final ArrayList<LineageNode> toReturn = new ArrayList<>();
        collectNodes(root, toReturn);
        return toReturn;
    }

    private static void collectNodes(final LineageNode node, final List<LineageNode> addTo) {
        addTo.add(node);

        // Document nodes, the root among them, have at most one child. Column nodes and any other
        // kinds are leaves in this walk.
        if (node instanceof DocumentNode) {
            final LineageNode next = ((DocumentNode) node).getChild();

            if (next != null) {
                collectNodes(next, addTo);
            }
        } else if (node instanceof GroupNode) {
            for (final Pair<String, LineageNode> p : ((GroupNode) node).entries()) {
                collectNodes(p.getValue(), addTo);
            }
        }
    }

    /**
     * Renames a dataset within this graph (retains mappings).
     */
    public void renameDataset(final String oldName, final String newName) {
        // Only the first dataset that has the old name is renamed. If several datasets share that
        // name, the others keep it, while every reference below is moved to the new name.
        getAllDatasets().stream()
            .filter(ds -> ds.getName().equals(oldName))
            .findFirst()
            .ifPresent(ds -> ds.setName(newName));

        // The node list is collected once and used for both passes, since renaming does not change
        // the shape of the tree.
        final List<LineageNode> allNodes = getAllNodes();
        final List<DocumentNode> documentNodes = TypeFilter.ofType(allNodes, DocumentNode.class);

        for (final DocumentNode documentNode : documentNodes) {
            final DatasetHandle handle = documentNode.getHandle();

            if (handle.getSourceName() != null && handle.getSourceName().equals(oldName)) {
                handle.setSourceName(newName);
            }

            for (final FieldLineage fieldLineage : handle.getFieldLineages()) {
                if (fieldLineage.getSourceName().equals(oldName)) {
                    fieldLineage.setSourceName(newName);
                }
            }
        }

        final List<ColumnRef> columnNodes = TypeFilter.ofType(allNodes, ColumnRef.class);

        for (final ColumnRef columnNode : columnNodes) {
            final ColumnSource columnSource = columnNode.getSource();

            if (columnSource.getDatasetName().equals(oldName)) {
                columnSource.setDatasetName(newName);
            }
        }
    }

    /**
     * Removes the array node holding the given {@link DatasetHandle} from this graph.
     */
    public void removeHandle(final DatasetHandle handle) {
        // Handles are compared by reference here and in the helpers, so a handle that is equal but
        // not the same object is never found. The root handle itself is never removed.
        if (handle == root.getHandle()) {
            return;
        }

        if (root.getObjectNode() == null) {
            return;
        }

        // The search stops at the first match, so at most one node is removed per call.
        removeHandleFromObject(root.getObjectNode(), handle);
    }

    /**
     * Walks the entries depth first. An ArrayNode whose handle is the target is removed from this
     * object by its key; otherwise the search goes into nested objects and arrays. It returns true
     * as soon as something has been removed.
     */
    private boolean removeHandleFromObject(final GroupNode objNode, final DatasetHandle handle) {
        for (final Pair<String, LineageNode> p : objNode.entries()) {
            final String key = p.getKey();
            final LineageNode value = p.getValue();

            if (value instanceof GroupNode) {
                if (removeHandleFromObject((GroupNode) value, handle)) {
                    return true;
                }
            } else if (value instanceof ArrayNode) {
                if (((ArrayNode) value).getHandle() == handle) {
                    // Returning right after the removal means the iteration over entries() never
                    // moves on after the object has changed.
                    objNode.remove(key);
                    return true;
                } else if (removeHandleFromArray((ArrayNode) value, handle)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An array's child may be another array, for nested arrays, or an object. Any other child ends
     * the search with false.
     */
    private boolean removeHandleFromArray(final ArrayNode objNode, final DatasetHandle handle) {
        final LineageNode next = objNode.getChild();

        if (next instanceof ArrayNode) {
            if (((ArrayNode) next).getHandle() == handle) {
                // A matching directly nested array is removed here; deeper arrays are searched
                // recursively.
                objNode.removeChild();
                return true;
            }
            return removeHandleFromArray((ArrayNode) next, handle);
        } else if (next instanceof GroupNode) {
            return removeHandleFromObject((GroupNode) next, handle);
        }

        return false;
    }

    /**
     * Pruning never passes the root, because findRemovableDatasets has already dropped it. The
     * exception covers any other caller.
     */
    private void removeDataset(final Dataset dataset) {
        if (dataset.equals(getRootDataset())) {
            throw new IllegalArgumentException("The root dataset cannot be removed");
        }

        removeDatasetFromDocument(root, dataset);
    }

    private void removeDatasetFromDocument(final DocumentNode node, final Dataset dataset) {
        // Each document node on the path asks its handle to remove the dataset before its child is
        // examined.
        node.getHandle().removeDataset(dataset);

        final LineageNode next = node.getChild();

        if (next instanceof DocumentNode) {
            // A child document whose own dataset is the target is cut off together with its whole
            // subtree. This is how other datasets can lose their last reference and become
            // removable in the next pass.
            if (((DocumentNode) next).getHandle().getDataset().equals(dataset)) {
                node.removeChild();
            } else {
                removeDatasetFromDocument((DocumentNode) next, dataset);
            }
        } else if (next instanceof GroupNode) {
            removeDatasetFromObject((GroupNode) next, dataset);
        }
    }

    private void removeDatasetFromObject(final GroupNode objNode, final Dataset dataset) {
        for (final String key : objNode.keys()) {
            final LineageNode value = objNode.get(key);

            if (value instanceof DocumentNode) {
                if (((DocumentNode) value).getHandle().getDataset().equals(dataset)) {
                    objNode.remove(key);
                } else {
                    removeDatasetFromDocument((DocumentNode) value, dataset);
                }
            } else if (value instanceof GroupNode) {
                removeDatasetFromObject((GroupNode) value, dataset);
            }
        }
    }

    /**
     * Converts this object into a map of basic types for lossless serialization.
     */
    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        // The literal 1 is the only version that fromMap accepts.
        map.put("version", 1);
        map.put("rootNode", root != null ? root.toMap() : null);
        return map;
    }

    /**
     * Deserializes the result of an earlier call to {@link #toMap} on this object.
     */
    public static LineageGraph fromMap(final Map<String, Object> map) {
        // A missing version unboxes null and throws a NullPointerException. Any version other than
        // 1 throws an UnsupportedOperationException.
        if ((int) map.get("version") == 1) {
            // rootNode is read directly as a RootContextNode rather than going through the type
            // switch in LineageNode.fromMap.
            return new LineageGraph(RootContextNode.fromMap((Map) map.get("rootNode")));
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final LineageGraph other = (LineageGraph) obj;
        // Equality is structural: two graphs built separately with the same contents are equal.
        return LineageEquality.equalGraphs(this, other);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with the structural equals, but every graph falls into
        // the same hash bucket.
        return 1;
    }

    /**
     * Maps each dataset name to the field names referenced from it.
     *
     * @return map of field names
     */
    public Map<String, Set<String>> getFieldNameMappings() {
        // For each dataset name, this collects the field names used on either side of a mapping,
        // plus the source field of each column; the sets drop duplicates. For example, a handle
        // with source "orders" and dataset "items" that maps "id" to "order_id" adds "id" under
        // "orders" and "order_id" under "items".
        final Map<String, Set<String>> toReturn = new HashMap<>();

        for (final LineageNode node : getAllNodes()) {
            if (node instanceof DocumentNode) {
                final DatasetHandle handle = ((DocumentNode) node).getHandle();

                if (handle.getFieldMappings() != null) {
                    // A null source name becomes a null key in the result, which HashMap permits.
                    final String srcDsName = handle.getSourceName();
                    final String toDsName = handle.getDataset().getName();

                    for (final FieldMapping fieldMapping : handle.getFieldMappings()) {
                        toReturn.computeIfAbsent(srcDsName, unused -> new HashSet<>())
                            .add(fieldMapping.getSourceField());

                        toReturn.computeIfAbsent(toDsName, unused -> new HashSet<>())
                            .add(fieldMapping.getTargetField());
                    }
                }

                // Field lineages contribute in the same way, using their own source name and
                // dataset.
                for (final FieldLineage fieldLineage : handle.getFieldLineages()) {
                    final String srcDsName = fieldLineage.getSourceName();
                    final String toDsName = fieldLineage.getDataset().getName();

                    for (final FieldMapping fieldMapping : fieldLineage.getFieldMappings()) {
                        toReturn.computeIfAbsent(srcDsName, unused -> new HashSet<>())
                            .add(fieldMapping.getSourceField());

                        toReturn.computeIfAbsent(toDsName, unused -> new HashSet<>())
                            .add(fieldMapping.getTargetField());
                    }
                }
            } else if (node instanceof ColumnRef) {
                // A column adds its source field under its source dataset's name, even when no
                // mapping mentions that field.
                final ColumnSource source = ((ColumnRef) node).getSource();
                toReturn.computeIfAbsent(source.getDatasetName(), unused -> new HashSet<>())
                    .add(source.getFieldName());
            }
        }

        return toReturn;
    }
}
