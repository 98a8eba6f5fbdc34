package app.report.model;

/**
 * Value counts of a boolean field: how many values were true, false, and in all.
 */
public class Counts extends Identified {
	public long trueCount;
	public long falseCount;
	public long count;
}
