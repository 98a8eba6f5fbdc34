/*
 * Names the four ranges of documents an export can cover.
 */
package t3.utils.export.wizard.pages.options;

public enum ExportRange {
	ENTIRE_COLLECTION,
	QUERY,
	QUERY_RESULTS,
	SELECTED_DOCS
}
