/*
 * Identified holder of minimum, maximum, average, total, count and a samples list.
 */
package app.report.model;

import java.util.List;

public class Metrics extends Identified {
	public double minimum;
	public double maximum;
	public double average;
	public long total;
	public long count;
	public List samples;

	/**
	 * Copies every field, id included; samples is assigned by reference, so both objects share one
	 * list.
	 */
	final void copyTo(Metrics target) {
		target.minimum = minimum;
		target.maximum = maximum;
		target.average = average;
		target.total = total;
		target.count = count;
		target.id = id;
		target.samples = samples;
	}
}
