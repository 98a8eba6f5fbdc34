/*
 * Kinds of export scope. isSingleCollection is true only for a single collection, a query result
 * and selected documents.
 */
package dbtool.utils.export;

public enum ExportScope {
    SERVER(false), DATABASES(false), COLLECTIONS_FROM_DIFFERENT_DATABASES(false),
	MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE(false), SINGLE_COLLECTION(true), CURRENT_QUERY_RESULT(true), SELECTED_DOCUMENTS(true);
	
	public final boolean isSingleCollection;

	private ExportScope(boolean isSingle) {
	    this.isSingleCollection = isSingle;
    }

}
