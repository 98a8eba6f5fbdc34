package t3.utils.export.wizard.pages.options;

import java.util.function.Supplier;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ConnectedExportSource;
import t3.utils.export.source.ConnectionPanel;
import t3.utils.export.source.ExportPanel;

/**
 * Every availability supplier defaults to false, so a scope is offered only where a factory
 * overrides it.
 */
public class ExportFeatureFlags {
	/**
	 * Suppliers are evaluated on demand, so the license check reflects the state at the time of
	 * the call.
	 */
	public Supplier entireCollectionAvailable = () -> false;
	public Supplier queryAvailable = () -> false;
	public Supplier currentCursorAvailable = () -> false;
	public Supplier selectedDocumentsAvailable = () -> false;
	public CollectionSource loadTaskPanel;
	public ExportPanel exportPanel;
	public ConnectedExportSource settings;
	public ConnectionPanel formatChooser;
}
