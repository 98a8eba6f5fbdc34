package t3.utils.lineage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * Finds the datasets a field of a lineage graph can take its value from: those of the document it
 * is in (its dataset and the datasets joined into it) and of the documents enclosing it.
 */
public class FieldSourceResolver {

    private final LineageGraph graph;

    public FieldSourceResolver(final LineageGraph graph) {
        this.graph = graph;
    }

    /** The dataset the handle joins to, by its source name; null for a root or an unknown name. */
    public Dataset resolve(final DatasetHandle handle) {
        if (handle.getSourceName() == null) {
            return null;
        }
        for (final Dataset dataset : graph.getAllDatasets()) {
            if (handle.getSourceName().equals(dataset.getName())) {
                return dataset;
            }
        }
        return null;
    }

    /**
     * The datasets visible in the document of handle, innermost first; empty when the handle is not
     * in the graph.
     */
    public List<Dataset> availableDatasets(final DatasetHandle handle) {
        final List<Dataset> found = new ArrayList<>();
        if (collect(graph.getRoot(), handle, new ArrayList<>(), found)) {
            Collections.reverse(found);
            return found;
        }
        return Collections.emptyList();
    }

    /** Walks down to the handle, keeping the datasets of the documents on the way in path. */
    private boolean collect(final LineageNode node, final DatasetHandle handle, final List<Dataset> path, final List<Dataset> found) {
        if (node instanceof DocumentNode) {
            final DatasetHandle own = ((DocumentNode) node).getHandle();
            final List<Dataset> inner = new ArrayList<>(path);
            inner.add(own.getDataset());
            for (final FieldLineage lineage : own.getFieldLineages()) {
                inner.add(lineage.getDataset());
            }
            if (own == handle) {
                found.addAll(inner);
                return true;
            }
            return collect(((DocumentNode) node).getChild(), handle, inner, found);
        }
        if (node instanceof GroupNode) {
            for (final Pair<String, LineageNode> entry : ((GroupNode) node).entries()) {
                if (collect(entry.getValue(), handle, path, found)) {
                    return true;
                }
            }
        }
        return false;
    }
}
