/*
 * Names the four scopes an export can cover, whole collection to selection.
 */
package t3.utils.export.wizard.pages.options;

public enum ExportScope {
	ENTIRE_COLLECTION,
	CURRENT_QUERY,
	CURRENT_QUERY_RESULT,
	SELECTED_DOCUMENTS;
}
