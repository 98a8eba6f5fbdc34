/*
 * Lists the projection kinds a member can use, each paired with a label for display.
 */
package t3.eldanex.mongodb.query.state;

import com.google.common.base.Strings;

public enum ProjectionOperator {
	INCLUDE("include"),
	EXCLUDE("exclude"),
	SLICE("slice"),
	CUSTOM("(custom)");
	
	private String displayString;
	
	private ProjectionOperator(String displayString) {
		this.displayString = displayString;
	}

	public String getDisplayString() {
		return displayString;
	}
	
	/**
	 * Matches the constant name, not the label, so "SLICE" gives SLICE but "slice" gives null.
	 * Null or empty input also gives null.
	 */
	public static ProjectionOperator fromString(String str) {
		if(Strings.isNullOrEmpty(str)) {
			return null;
		}
		for(ProjectionOperator po : ProjectionOperator.values()) {
			if(str.equals(po.name())) {
				return po;
			}
		}
		return null;
	}
}
