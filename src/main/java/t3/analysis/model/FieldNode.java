package t3.analysis.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * A field of the analysed documents, an element of an array (by index), or the summary of an
 * array's element types. Holds one {@link TypeNode} per type its values had, in the order met.
 */
public class FieldNode extends SchemaNode {

	private static final long serialVersionUID = 1L;

	/** Key of the node that sums up an array's element types in flat mode. */
	static final String ELEMENT_TYPES_KEY = "[]";

	/** How a field node stands under its parent. */
	enum Kind {
		ROOT, FIELD, ARRAY_INDEX, ELEMENT_TYPES
	}

	private final TypeNode parent;
	private final String key;
	private final Kind kind;
	private final Map<FieldType, TypeNode> types = new LinkedHashMap<>();
	private double globalProbability;
	private String comments = "";

	FieldNode(TypeNode parent, String key, Kind kind) {
		this.parent = parent;
		this.key = key;
		this.kind = kind;
	}

	/** The root of a new schema: it stands for the documents themselves. */
	static FieldNode createRoot() {
		return new FieldNode(null, "", Kind.ROOT);
	}

	@Override
	public TypeNode getParent() {
		return parent;
	}

	/**
	 * The node for values of the given type, created on first use. The root is counted here, as
	 * it is given its document type once per analysed document and no other caller visits it.
	 */
	public TypeNode addType(FieldType type) {
		TypeNode node = types.get(type);
		if (node == null) {
			node = TypeNode.create(this, type);
			types.put(type, node);
		}
		if (isRoot()) {
			incrementCount();
			node.incrementCount();
		}
		return node;
	}

	public List<TypeNode> getTypes() {
		return new ArrayList<>(types.values());
	}

	/** The document type node of this field, created on first use. */
	public ObjectTypeNode getObjectNode() {
		TypeNode node = types.get(FieldType.OBJECT);
		if (node == null) {
			node = TypeNode.create(this, FieldType.OBJECT);
			types.put(FieldType.OBJECT, node);
		}
		return (ObjectTypeNode) node;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return key;
	}

	public String getLocalName() {
		return key;
	}

	/** The field that holds this one (the field of the parent type node), null for the root. */
	public FieldNode getParentField() {
		return parent == null ? null : parent.getField();
	}

	/**
	 * The dotted path MongoDB queries use, e.g. {@code address.street}; the root and element
	 * type summaries add no key.
	 */
	public String getFullPath() {
		final StringBuilder path = new StringBuilder();
		for (SchemaNode n : getPath()) {
			if (n instanceof FieldNode && !((FieldNode) n).isRoot() && !((FieldNode) n).isElementTypeSummary()) {
				if (path.length() > 0) {
					path.append('.');
				}
				path.append(((FieldNode) n).getKey());
			}
		}
		return path.toString();
	}

	public boolean isRoot() {
		return kind == Kind.ROOT;
	}

	/** An element of an array, stored by its index. */
	public boolean isArrayElement() {
		return kind == Kind.ARRAY_INDEX;
	}

	public boolean isArrayIndex() {
		return kind == Kind.ARRAY_INDEX;
	}

	/** The node whose types are the element types of an array analysed in flat mode. */
	public boolean isElementTypeSummary() {
		return kind == Kind.ELEMENT_TYPES;
	}

	/** True when no value of this field had fields or elements of its own. */
	public boolean isLeaf() {
		for (TypeNode t : types.values()) {
			if (!t.getChildren().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Share of all analysed documents this field occurred in (0..1), set by {@link AnalysisResult#complete()}. */
	public double getGlobalProbability() {
		return globalProbability;
	}

	void setGlobalProbability(double globalProbability) {
		this.globalProbability = globalProbability;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments == null ? "" : comments;
	}
}
