package app.report.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The most frequent values of a node, each with how often it occurred, in the order found.
 */
public class TypeSummary extends Identified {
	public Map topValues = new LinkedHashMap();
}
