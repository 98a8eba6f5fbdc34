package t3.utils.completion;

/**
 * How a Reference came about: a plain name, a member access ("a.b"), a call ("a.b()") or an index
 * access ("a['b']").
 */
public enum ReferenceSource {
	Identifier, Member, Call, Index;
}
