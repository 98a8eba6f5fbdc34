package app.report.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An array node: the typed summary of the arrays plus one member summary per element position.
 */
public class AttributeSummary extends TypedSummary {
	public List elements = new ArrayList();
}
