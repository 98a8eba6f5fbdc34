package t3.analysis.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * Document values of a field (or the analysed documents themselves, under the root): holds the
 * fields found in them, in the order first met.
 */
public class ObjectTypeNode extends TypeNode {

	private static final long serialVersionUID = 1L;

	private final Map<String, FieldNode> fields = new LinkedHashMap<>();

	ObjectTypeNode(FieldNode field, FieldType type) {
		super(field, type);
	}

	/** Records a field of the given type, returning the node for that type of the field. */
	public TypeNode addField(String key, FieldType type) {
		FieldNode field = fields.get(key);
		if (field == null) {
			field = new FieldNode(this, key, FieldNode.Kind.FIELD);
			fields.put(key, field);
		}
		return field.addType(type);
	}

	public List<FieldNode> getFields() {
		return new ArrayList<>(fields.values());
	}

	@Override
	public List<FieldNode> getChildren() {
		return getFields();
	}
}
