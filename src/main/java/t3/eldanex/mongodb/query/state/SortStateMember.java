/*
 * Stores one sort entry, made of a field name, whether it is active and its direction. It converts
 * the entry to a flat map under fixed keys and back.
 */
package t3.eldanex.mongodb.query.state;

import java.util.HashMap;
import java.util.Map;

public class SortStateMember {
	String fieldName = "";
	boolean included = true;
	/**
	 * These fields are package-private, so code in this package can change them without the
	 * setters.
	 */
	SortOrder sortOrder = SortOrder.ASCENDING;

	public String getFieldName() {
		return fieldName;
	}
	
	public boolean isIncluded() {
		return included;
	}
	
	public SortOrder getSortOrder() {
		return sortOrder;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public void setIncluded(boolean included) {
		this.included = included;
	}
	
	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public Map<String,Object> toMap() {
		Map<String,Object> state = new HashMap<>();
		state.put("fieldName", fieldName);
		state.put("isIncluded", included);
		// The direction is stored by constant name, such as "ASCENDING", not by its label.
		state.put("sortOrder",sortOrder.name());
		return state;
	}
	
	public static SortStateMember fromMap(Map<String,Object> state) {
		SortStateMember sortStateMember = new SortStateMember();
		sortStateMember.setFieldName((String)state.get("fieldName"));
		// The cast unboxes the value, so isIncluded must be present as a Boolean or fromMap
		// throws.
		sortStateMember.setIncluded((boolean)state.get("isIncluded"));

		SortOrder sortOrder = SortOrder.fromString((String)state.get("sortOrder"));
		// An unknown or missing direction keeps the ASCENDING default.
		if (sortOrder != null) {
			sortStateMember.setSortOrder(sortOrder);
		}
	
		return sortStateMember;
	}
}
