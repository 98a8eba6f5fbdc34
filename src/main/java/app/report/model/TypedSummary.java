/*
 * Summary adding nested summaries, a type and its probability.
 */
package app.report.model;

import java.util.ArrayList;
import java.util.List;

public class TypedSummary extends Summary {
	public List summaries = new ArrayList();
	public String type;
	public double typeProbability;
	
	/**
	 * Calls Summary.copyTo, then assigns the three own fields; both objects share one summaries
	 * list.
	 */
	protected void copyTypedTo(TypedSummary target) {		
		super.copyTo(target);
		target.summaries = summaries;
		target.type = type;
		target.typeProbability = typeProbability;
	}
}
