package app.report.model;

/**
 * A number node: the summary over all numbers plus one per storage type (long, int, double,
 * decimal).
 */
public class InstanceSummary extends TypedSummary {
	public TypedSummary longInstance = new TypedSummary();
	public TypedSummary intInstance = new TypedSummary();
	public TypedSummary doubleInstance = new TypedSummary();
	public TypedSummary decimalInstance = new TypedSummary();
}
