package t3.analysis.model;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.FieldType;

/**
 * Array values of a field. Analysed with indexes, each position gets its own element node
 * ({@link #getNestedNodes()}); analysed flat, only the element types are recorded
 * ({@link #getElementTypes()}).
 */
public class ArrayTypeNode extends TypeNode implements NestedTypeNode {

	private static final long serialVersionUID = 1L;

	private final List<FieldNode> elements = new ArrayList<>();
	private FieldNode elementTypes;

	ArrayTypeNode(FieldNode field, FieldType type) {
		super(field, type);
	}

	/** Records the element at the given index, returning the node for its type. */
	public TypeNode addElement(FieldType type, int index) {
		while (elements.size() <= index) {
			elements.add(new FieldNode(this, String.valueOf(elements.size()), FieldNode.Kind.ARRAY_INDEX));
		}
		return elements.get(index).addType(type);
	}

	/** Records only the type of an element, without a node for its position. */
	public TypeNode addElementType(FieldType type) {
		if (elementTypes == null) {
			elementTypes = new FieldNode(this, FieldNode.ELEMENT_TYPES_KEY, FieldNode.Kind.ELEMENT_TYPES);
		}
		return elementTypes.addType(type);
	}

	/** The types the elements had (flat mode); empty when analysed with indexes. */
	public TypeNode[] getElementTypes() {
		return elementTypes == null ? new TypeNode[0] : elementTypes.getTypes().toArray(new TypeNode[0]);
	}

	@Override
	public List<FieldNode> getNestedNodes() {
		return new ArrayList<>(elements);
	}

	@Override
	public List<FieldNode> getChildren() {
		final List<FieldNode> children = new ArrayList<>(elements);
		if (elementTypes != null) {
			children.add(elementTypes);
		}
		return children;
	}
}
