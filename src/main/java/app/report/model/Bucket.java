/*
 * Plain holder for one bucket's two counts and its lower and upper bound.
 */
package app.report.model;

public class Bucket {
	public long countInBucket;
	public long countInTotal;
	public double lowerBound;
	public double upperBound;
}
