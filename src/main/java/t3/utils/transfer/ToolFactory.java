/*
 * Supplies the three services a transfer needs: a connection opener, an export target resolver and
 * a tool resolver.
 */
package t3.utils.transfer;

import db.tools.ToolResolver;
import app.utils.connman.provider.ConnectionOpener;

public interface ToolFactory {

	ConnectionOpener createConnector();

	ExportTargetResolver createIOResolver();

	ToolResolver createExecutor();
}
