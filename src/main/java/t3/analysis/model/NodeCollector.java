package t3.analysis.model;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

/**
 * Gathers, while an analysis runs, a few distinct example values for each type node, and hands
 * them to the nodes when the run ends ({@link #finish()}), so the result shows what the values
 * look like. Documents and arrays are not kept: their content has nodes of its own.
 */
public class NodeCollector {

	/** How many distinct examples one node keeps. */
	static final int MAX_EXAMPLES = 5;
	/** Longer string forms are cut, so a big binary or text does not bloat the saved result. */
	static final int MAX_LENGTH = 100;

	private final Map<TypeNode, Set<String>> examples = new IdentityHashMap<>();

	public void collect(TypeNode node, Object value) {
		if (value instanceof Document || value instanceof List) {
			return;
		}
		final Set<String> values = examples.computeIfAbsent(node, n -> new LinkedHashSet<>());
		if (values.size() < MAX_EXAMPLES) {
			String text = String.valueOf(value);
			if (text.length() > MAX_LENGTH) {
				text = text.substring(0, MAX_LENGTH) + "...";
			}
			values.add(text);
		}
	}

	public void finish() {
		examples.forEach((node, values) -> node.setExamples(new ArrayList<>(values)));
		examples.clear();
	}
}
