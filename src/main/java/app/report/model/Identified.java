/*
 * Abstract base that gives its subclasses an int id.
 */
package app.report.model;

public abstract class Identified {
	public int id;
}
