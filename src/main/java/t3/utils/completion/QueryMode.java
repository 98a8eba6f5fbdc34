/*
 * Query parts whose operator categories ModeFilter lets through.
 */
package t3.utils.completion;

public enum QueryMode {
	Find, Projection, Sort;
}
