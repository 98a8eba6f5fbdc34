package t3.analysis.model;

import app.utils.document.FieldType;

/**
 * Number values of a field. Queries for it match any numeric BSON type, as one number may be
 * stored as double, int, long or decimal.
 */
public class NumericNode extends TypeNode {

	private static final long serialVersionUID = 1L;

	NumericNode(FieldNode field, FieldType type) {
		super(field, type);
	}
}
