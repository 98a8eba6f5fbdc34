/*
 * Typed summary with an added fields map that starts empty.
 */
package app.report.model;

import java.util.HashMap;
import java.util.Map;

public class FieldsSummary extends TypedSummary {
	public Map fields = new HashMap();
}
