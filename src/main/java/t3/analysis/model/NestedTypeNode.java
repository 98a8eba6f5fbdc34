package t3.analysis.model;

import java.util.List;

/**
 * A type node that holds nodes by position rather than by name: the elements of arrays
 * analysed with their index.
 */
public interface NestedTypeNode {

	List<FieldNode> getNestedNodes();
}
