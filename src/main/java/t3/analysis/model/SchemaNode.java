package t3.analysis.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of an analysed schema. Fields ({@link FieldNode}) and the types seen for them
 * ({@link TypeNode}) alternate: the root field holds the document type, which holds the
 * top-level fields, each holding one node per type its values had, and so on.
 * <p>
 * Each node counts the documents it was seen in; the worker increments it once per document.
 */
public abstract class SchemaNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private long count;

	/** The node above this one, null for the root field. */
	public abstract SchemaNode getParent();

	/** The nodes from the root field down to this one, both included. */
	public List<SchemaNode> getPath() {
		final List<SchemaNode> path = new ArrayList<>();
		for (SchemaNode n = this; n != null; n = n.getParent()) {
			path.add(n);
		}
		Collections.reverse(path);
		return path;
	}

	public void incrementCount() {
		count++;
	}

	/** The count of a node read back from a saved result. */
	void setCount(long count) {
		this.count = count;
	}

	/** In how many analysed documents this node occurred. */
	public long getCount() {
		return count;
	}

	public long getTotalCount() {
		return count;
	}
}
