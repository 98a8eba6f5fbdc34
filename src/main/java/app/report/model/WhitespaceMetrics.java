/*
 * Metrics with an extra count of whitespace.
 */
package app.report.model;

public class WhitespaceMetrics extends Metrics {
	public long numWhiteSpace;
}
