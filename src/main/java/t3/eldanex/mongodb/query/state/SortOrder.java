/*
 * Lists the two sort directions, each paired with a label for display.
 */
package t3.eldanex.mongodb.query.state;

import com.google.common.base.Strings;

public enum SortOrder {
	ASCENDING("Ascending"),
	DESCENDING("Descending");
	
	private String sortOrder;
	
	private SortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSortOrder() {
		return sortOrder;
	}
	
	/**
	 * Matches the constant name exactly, so "DESCENDING" gives DESCENDING while the label
	 * "Descending" gives null.
	 */
	public static SortOrder fromString(String str) {
		if(Strings.isNullOrEmpty(str)) {
			return null;
		}
		for(SortOrder so : SortOrder.values()) {
			if(str.equals(so.name())) {
				return so;
			}
		}
		return null;
	}
}
