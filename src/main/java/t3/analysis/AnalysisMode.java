package t3.analysis;

/**
 * Which documents of the source a schema analysis reads.
 */
public enum AnalysisMode {
	/** Every document the query matches. */
	ALL_DOCS,
	/** The first documents in sort order, up to the limit. */
	FIRST_DOCS,
	/** The last documents in sort order, up to the limit (the leading ones are skipped). */
	LAST_DOCS,
	/** A random sample of the limit's size, drawn with {@code $sample}. */
	RANDOM_DOCS
}
