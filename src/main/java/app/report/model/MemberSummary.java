/*
 * Summary of one named member, adding its instances map, two probabilities and an internal type
 * name.
 */
package app.report.model;

import java.util.HashMap;
import java.util.Map;

public class MemberSummary extends Summary {
	public String name;
	public Map instances = new HashMap();
	public double inDocumentProbability;
	public double parentMemberProbability;
	public String internalType;
	
	/**
	 * Copies the four shown Summary fields from source into this object.
	 */
	final void copyFrom(Summary source) {
		this.count = source.count;
		this.globalProbability = source.globalProbability;
		this.containingDocumentCount = source.containingDocumentCount;
		this.comments = source.comments;
	}
}
