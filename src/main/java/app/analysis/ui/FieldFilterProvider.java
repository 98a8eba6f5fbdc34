package app.analysis.ui;

import org.bson.Document;

/**
 * Adds a condition of its own to the filter that selects the documents of one schema node,
 * e.g. a value range the user typed for the field.
 */
public interface FieldFilterProvider {

	/** The extra condition for the field at the given dotted path. */
	Document createFilter(String path);
}
