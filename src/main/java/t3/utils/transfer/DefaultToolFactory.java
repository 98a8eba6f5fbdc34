/*
 * Default factory: connections open through the ConnectionManager singleton, export targets come
 * from DefaultIOResolver, and the tool resolver comes from AppSettings.
 */
package t3.utils.transfer;

import db.tools.ToolResolver;
import app.utils.connman.ConnectionManager;
import app.utils.connman.provider.ConnectionOpener;
import app.utils.connman.provider.ManagedOpener;
import t3.utils.properties.AppSettings;

public class DefaultToolFactory implements ToolFactory {
	@Override
	public ConnectionOpener createConnector() {
		return new ManagedOpener(ConnectionManager.getInstance());
	}

	@Override
	public ExportTargetResolver createIOResolver() {
		// Each call creates a new resolver.
		return new DefaultIOResolver();
	}

	@Override
	public ToolResolver createExecutor() {
		return AppSettings.getResolver();
	}
}
