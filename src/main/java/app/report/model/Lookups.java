/*
 * Identified holder of four maps and one list, each created empty so a new instance has no null
 * collections.
 */
package app.report.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Lookups extends Identified {
	public Map valueCounts = new HashMap();
	public Map bucketCounts = new HashMap();
	public Map attributeCounts = new HashMap();
	public Map labels = new HashMap();
	public List buckets = new ArrayList();
}
