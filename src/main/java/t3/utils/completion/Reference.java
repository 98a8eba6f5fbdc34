/*
 * Models one name in a dotted access path as a node linked to its parent reference, together with
 * its source and possible types. getChain follows the parent links and returns the path root
 * first, which getDottedName and describePath join with dots.
 */
package t3.utils.completion;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

public class Reference {
	private String name;

	private ReferenceSource source;

	private Set types;

	private Reference parent;

	public Reference(final String name, final ReferenceSource source, final Set types,
			final Reference parentReference) {
		this.name = name;
		this.source = source;
		this.types = types;
		this.parent = parentReference;
	}

	public String getName() {
		return this.name;
	}

	public ReferenceSource getSource() {
		return this.source;
	}

	public Set getTypes() {
		return this.types;
	}

	public Reference getParent() {
		return this.parent;
	}

	public boolean isSimpleIdentifier() {
		// True only when this reference and every ancestor came from a plain identifier.
		return this.source == ReferenceSource.Identifier && (this.parent == null || this.parent.isSimpleIdentifier());
	}

	public String getDottedName() {
		return (String) this.getChain().stream().map(Reference::getName).collect(Collectors.joining("."));
	}

	public List<Reference> getChain() {
		List result = new Stack();
		Reference parentRef = this;
		// The loop prepends each parent, so for c with parents b and a the chain is [a, b, c] and
		// getDottedName gives a.b.c.
		result.add(0, this);

		for (; parentRef.getParent() != null; result.add(0, parentRef)) {
			parentRef = parentRef.getParent();
		}

		return Collections.unmodifiableList(result);
	}

	public static String describePath(final Reference ref) {
		// A null reference gives root; the chain above gives root.a.b.c.
		String chain = "root";
		if (ref != null) {
			chain = chain + "." + (String) ref.getChain().stream().map(Reference::getName)
					.collect(Collectors.joining("."));
		}

		return chain;
	}

	@Override
	public String toString() {
		return "Reference{name='" + this.name + '\'' + ", source=" + this.source + ", types=" + this.types
				+ ", parentReference=" + this.parent + '}';
	}
}
