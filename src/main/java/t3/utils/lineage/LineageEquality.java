/*
 * Decides whether two lineage graphs have the same structure. The comparison starts at both roots
 * and recurses by node kind: each pair of nodes must have the same runtime class, then matching
 * children, the same keys, the same column sources or the same dataset handles. The class holds no
 * state, and its private constructor means it is never instantiated.
 */
package t3.utils.lineage;

/**
 * Contains logic for comparing two {@link LineageGraph} objects for equality.
 */
class LineageEquality {

    private LineageEquality() {
    }

    /**
     * Compares two graphs.
     */
    static boolean equalGraphs(final LineageGraph a, final LineageGraph b) {
        return equalNodes(a.root, b.root);
    }

    @SuppressWarnings({"unchecked", "SimplifiableIfStatement"})
    private static boolean equalNodes(final LineageNode a, final LineageNode b) {
        // The same reference, including both being null, is equal without any further checks.
        if (a == b) {
            return true;
        }

        // The classes must match exactly, so two nodes of different subclasses are unequal even if
        // every field agrees. This check also lets the casts of b below always succeed.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }

        if (a instanceof DocumentNode) {
            return equalDocumentNodes((DocumentNode) a, (DocumentNode) b);
        } else if (a instanceof GroupNode) {
            return equalObjectNodes((GroupNode) a, (GroupNode) b);
        } else if (a instanceof ColumnRef) {
            return equalValueNodes((ColumnRef) a, (ColumnRef) b);
        } else {
            // Any other node kind counts as unequal, even to a node of its own class with the same
            // contents. It is equal only to itself, which the reference check above catches.
            return false;
        }
    }

    private static boolean equalDocumentNodes(final DocumentNode a, final DocumentNode b) {
        return equalNodes(a.child, b.child) && equalHandles(a.handle, b.handle);
    }

    private static boolean equalObjectNodes(final GroupNode a, final GroupNode b) {
        // The key sets must match before any children are compared. A key present on only one side
        // fails here rather than reaching equalNodes with a null child.
        if (!a.keys().equals(b.keys())) {
            return false;
        }

        for (final String key : a.keys()) {
            if (!equalNodes(a.get(key), b.get(key))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Two column nodes are equal when their source and their field type are equal by equals.
     */
    private static boolean equalValueNodes(final ColumnRef a, final ColumnRef b) {
        return a.getSource().equals(b.getSource())
            && a.getFieldType().equals(b.getFieldType());
    }

    private static boolean equalHandles(final DatasetHandle a, final DatasetHandle b) {
        if (!a.dataset.equals(b.dataset)) {
            return false;
        }

        // The XOR is true when exactly one side is null, which makes the handles unequal. When
        // both are null, the handles move on to the next check.
        if (a.sourceName == null ^ b.sourceName == null) {
            return false;
        }

        if (a.sourceName != null && !a.sourceName.equals(b.sourceName)) {
            return false;
        }

        if (a.fieldMappings == null ^ b.fieldMappings == null) {
            return false;
        }

        if (a.fieldMappings != null && !a.fieldMappings.equals(b.fieldMappings)) {
            return false;
        }

        if (!a.fieldLineages.equals(b.fieldLineages)) {
            return false;
        }

        return true;
    }
}
