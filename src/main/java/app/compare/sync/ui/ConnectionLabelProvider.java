/*
 * Builds the styled database label for a ComparisonEntry's target collection. It scans the owner's
 * connection list for the connection whose id equals the target config's connection id, then
 * formats that connection's database label.
 */
package app.compare.sync.ui;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.evnorio.CollectionConfig;
import app.compare.sync.ui.model.ComparisonEntry;
import app.utils.connman.Connection2;
import t3.utils.swt.StyledLabelProvider;

class ConnectionLabelProvider extends StyledLabelProvider {
	final ByteLengthWeigher owner;

	ConnectionLabelProvider(ByteLengthWeigher owner) {
		this.owner = owner;
	}

	public StyledString getStyledText(Object element) {
		
		ComparisonEntry entry = (ComparisonEntry) element;
		CollectionConfig collection = entry.getTargetConfig();

		Connection2 con = null;
		// There is no break, so when several ids match, the last one wins; when none match, con
		// stays null and is passed on as it is.
		for (Connection2 c : (List<Connection2>) this.owner.connections) {
			if (Objects.equals(collection.getConnectionId(), c.getId())) {
				con = c;
			}
		}
		
		return Connection2.formatDatabaseLabel(con, collection.getDatabaseName());
	}
}
