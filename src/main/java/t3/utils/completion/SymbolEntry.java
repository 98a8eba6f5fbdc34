/*
 * Package-private record of a symbol name, its ReferenceSource and its types; the two-argument
 * constructor uses an empty set.
 */
package t3.utils.completion;

import java.util.Collections;
import java.util.Set;

class SymbolEntry {
	String name;
	ReferenceSource source;
	Set types;

	public SymbolEntry(String name, ReferenceSource source) {
		this(name, source, Collections.emptySet());
	}

	public SymbolEntry(String name, ReferenceSource source, Set types) {
		this.name = name;
		this.source = source;
		this.types = types;
	}
}
