package app.report.model;

import java.util.HashMap;
import java.util.Map;

/**
 * How many values of each type a node had, keyed by type name.
 */
public class TypeCounts extends Identified {
	public Map typeCounts = new HashMap();
}
