/*
 * Implemented by plan parts that yield an item for display; ExplainNode returns its documentation
 * block.
 */
package t3.utils.explain.diagram2;

public interface ExplainResultProvider {
	public abstract ExplainItem getResult();
}
