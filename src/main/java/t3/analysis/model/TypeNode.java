package t3.analysis.model;

import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;

/**
 * The values of one type a field had, e.g. the strings of a field that held strings and nulls.
 * Documents and arrays have their own subclasses that hold what was found inside them.
 */
public class TypeNode extends SchemaNode {

	private static final long serialVersionUID = 1L;

	private final FieldNode field;
	private final FieldType type;
	private List<String> examples = Collections.emptyList();

	TypeNode(FieldNode field, FieldType type) {
		this.field = field;
		this.type = type;
	}

	/** The node class that fits the type: documents, arrays and numbers have their own. */
	static TypeNode create(FieldNode field, FieldType type) {
		switch (type) {
		case OBJECT:
			return new ObjectTypeNode(field, type);
		case ARRAY:
			return new ArrayTypeNode(field, type);
		case NUMBER:
		case NUMBER_INT:
		case NUMBER_LONG:
		case NUMBER_DECIMAL:
			return new NumericNode(field, type);
		default:
			return new TypeNode(field, type);
		}
	}

	@Override
	public FieldNode getParent() {
		return field;
	}

	/** The field whose values had this type. */
	public FieldNode getField() {
		return field;
	}

	/** Same as {@link #getField()}: the field (or array element) this type belongs to. */
	public FieldNode getOwner() {
		return field;
	}

	public FieldType getType() {
		return type;
	}

	/** A few distinct values seen for this type, as text (see {@link NodeCollector}). */
	public List<String> getExamples() {
		return examples;
	}

	void setExamples(List<String> examples) {
		this.examples = examples;
	}

	/** The fields or elements found inside values of this type; none for plain values. */
	public List<FieldNode> getChildren() {
		return Collections.emptyList();
	}
}
