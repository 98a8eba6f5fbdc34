package t3.utils.completion;

/**
 * How ParseUtils.findContext picks the rule context for a caret offset: the innermost context
 * spanning the offset, or the innermost context of the nearest token ending before it.
 */
public enum LookupMode {
	ExactPosition, ClosestToTheLeft;
}
