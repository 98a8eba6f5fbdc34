/*
 * Stores one projection entry: a field name, whether it is active, an operator, slice skip and
 * return counts, and a custom value. toMap writes these into a flat map under fixed keys, and
 * fromMap reads them back.
 */
package t3.eldanex.mongodb.query.state;

import java.util.HashMap;
import java.util.Map;

public class ProjectionStateMember {
	private String fieldName = "";
	private boolean included = true;
	/**
	 * A new member starts as an included INCLUDE entry with an empty field name, skip 0 and return
	 * 1.
	 */
	private ProjectionOperator projectionOperator = ProjectionOperator.INCLUDE;
	private int elemToSkip = 0;
	private int elemToReturn = 1;
	private Object customProjectionValue = null;

	public String getFieldName() {
		return fieldName;
	}

	public boolean isIncluded() {
		return included;
	}

	public ProjectionOperator getProjectionOperator() {
		return projectionOperator;
	}
	
	public int getElemToSkip() {
		return elemToSkip;
	}
	
	public int getElemToReturn() {
		return elemToReturn;
	}

	public Object getCustomProjectionValue() {
		return customProjectionValue;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setIncluded(boolean included) {
		this.included = included;
	}

	public void setProjectionOperator(ProjectionOperator projectionOperator) {
		this.projectionOperator = projectionOperator;
	}
	
	public void setElemToSkip(int elemToSkip) {
		this.elemToSkip = elemToSkip;
	}
	
	public void setElemToReturn(int elemToReturn) {
		this.elemToReturn = elemToReturn;
	}

	public void setCustomProjectionValue(Object customProjectionValue) {
		this.customProjectionValue = customProjectionValue;
	}
	
	/**
	 * True only when elemToSkip is exactly 0; any other value, including a negative one, gives
	 * false.
	 */
	public boolean isSkipZero() {
		return (elemToSkip == 0);
	}

	public Map<String,Object> toMap() {
		Map<String,Object> state = new HashMap<>();
		state.put("fieldName", fieldName);
		state.put("isIncluded", included);
		// The operator is stored by constant name, such as "SLICE", which fromString later matches
		// exactly.
		state.put("projectionOperator",projectionOperator.name());
		state.put("elemToSkip",elemToSkip);
		state.put("elemToReturn",elemToReturn);
		state.put("customProjectionValue",customProjectionValue);
		return state;
	}
	
	public static ProjectionStateMember fromMap(Map<String,Object> state) {
		ProjectionStateMember projectionStateMember = new ProjectionStateMember();

		projectionStateMember.setFieldName((String)state.get("fieldName"));
		// Casting to primitive boolean and int unboxes the value. isIncluded, elemToSkip and
		// elemToReturn must therefore be present as Boolean and Integer, or fromMap throws.
		projectionStateMember.setIncluded((boolean)state.get("isIncluded"));
		
		ProjectionOperator pOp = ProjectionOperator.fromString((String)state.get("projectionOperator"));
		// An unknown or missing operator name keeps the INCLUDE default rather than setting null.
		if (pOp != null) {
			projectionStateMember.setProjectionOperator(pOp);
		}

		projectionStateMember.setElemToSkip((int)state.get("elemToSkip"));
		projectionStateMember.setElemToReturn((int)state.get("elemToReturn"));
		// Copied as it is, and may be null.
		projectionStateMember.setCustomProjectionValue(state.get("customProjectionValue"));
	
		return projectionStateMember;
	}
}
