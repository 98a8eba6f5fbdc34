package app.report.model;

/**
 * Counts shared by every node of a saved analysis: how often it occurred, in how many documents,
 * its share of all documents, and the user's comments.
 */
public class Summary {
	public long count;
	public double globalProbability;
	public long containingDocumentCount;
	public String comments = "";

	/** Copies the four summary fields into the target. */
	protected void copyTo(TypedSummary target) {
		target.count = count;
		target.globalProbability = globalProbability;
		target.containingDocumentCount = containingDocumentCount;
		target.comments = comments;
	}
}
