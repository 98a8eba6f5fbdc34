/*
 * Common base type of the items an ExplainResultProvider returns, such as InfoBlock.
 */
package t3.utils.explain.diagram2;

public abstract class ExplainItem {
}
