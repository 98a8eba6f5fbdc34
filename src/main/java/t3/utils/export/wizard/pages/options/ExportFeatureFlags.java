package t3.utils.export.wizard.pages.options;

import java.util.function.Supplier;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ConnectedExportSource;
import t3.utils.export.source.ConnectionPanel;
import t3.utils.export.source.QueryExportSource;

/**
 * Every availability supplier defaults to false, so a scope is offered only where a factory
 * overrides it.
 */
public class ExportFeatureFlags {
	/**
	 * Suppliers are evaluated on demand, so the license check reflects the state at the time of
	 * the call.
	 */
	public Supplier<Boolean> entireCollectionEnabled = () -> false;
	public Supplier<Boolean> currentQueryEnabled = () -> false;
	public Supplier<Boolean> currentCursorEnabled = () -> false;
	public Supplier<Boolean> selectedDocumentsEnabled = () -> false;
	/** The source of each scope: the whole collection, the query, the query's cursor, the selected documents. */
	public CollectionSource entireCollectionSource;
	public QueryExportSource currentQuerySource;
	public ConnectedExportSource currentCursorSource;
	public ConnectionPanel selectedDocumentsSource;
}
