/*
 * Kinds of virtual tree node, each carrying the label it is shown with; toString returns that
 * label so the node prints as its description.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;
import java.util.Optional;

enum VirtualNodeKind {
    /**
     * This node represents the sub-elements of metadata (sub-fields).
     */
    VIRTUAL_SUB_FIELDS("Fields"),

    /**
     * This node represents the indices within an array.
     */
    VIRTUAL_INDICES("Indices");
    
    private final String nodeDescription;

    VirtualNodeKind(final String nodeDescription) {
        this.nodeDescription = nodeDescription;
    }

    final String getNodeDescription() {
        return nodeDescription;
    }

    @Override
    public String toString() {
        return nodeDescription;
    }

    /**
     * Looks up a kind by its exact, case-sensitive label: "Fields" gives VIRTUAL_SUB_FIELDS, while
     * an unknown label or null gives an empty Optional.
     */
    static Optional<VirtualNodeKind> fromString(final String description) {
        return EnumSet.allOf(VirtualNodeKind.class)
            .stream()
            .filter(e -> e.getNodeDescription().equals(description))
            .findAny();
    }
}
