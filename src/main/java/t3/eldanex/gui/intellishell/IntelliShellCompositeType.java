/*
 * Describes a saved IntelliShell tab layout entry and turns it back into a live tab. It is built
 * from a property map, identifies itself by type id 2 and the name IntelliShellComposite, and
 * createLayout hands the state store to IntelliShellTab.restore. The stored color and server
 * properties become lambdas, so the color and the server object are made only when those lambdas
 * run.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;
import java.util.function.Supplier;

import t3.utils.connman.servers.ReplicaMember;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.connman.servers.ShardedServer;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;
import t3.utils.swt.ResultTab;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.ColorRegistry;

public class IntelliShellCompositeType extends BaseTabDescriptor {

	public IntelliShellCompositeType() {
	}

	public IntelliShellCompositeType(Map<String, Object> m) {
		super(m);
	}

	@Override
	public int getTypeId() {
		return 2;
	}

	@Override
	public String getType() {
		return "IntelliShellComposite";
	}

	public IntelliShellTab createComposite(StateStore store) {
		return IntelliShellTab.restore(this, store);
	}

	/**
	 * Returns null when no color property is stored; otherwise the integer is turned into an RGB
	 * value and a color only when the returned lambda runs.
	 */
	public ResultTab getColorSupplier() {
		var color = (Integer) getProperty("color");
		return color != null ? () -> ColorRegistry.getColor(WidgetUtils.toRgbValue(color)) : null;
	}

	@SuppressWarnings("rawtypes")
	public Supplier getServerSupplier() {
		var servClass = (String) getProperty("serverDescription.class");
		var host = (String) getProperty("serverDescription.host");
		var port = (Integer) getProperty("serverDescription.port");
		if (servClass == null) {
			return null;
		}
		if (servClass.equals("DBReplicaMemberDescription")) {
			return () -> new ReplicaMember(host, port.intValue());
		}
		if (servClass.equals("DBShardedServerDescription")) {
			return () -> new ShardedServer(host, port.intValue());
		}
		if (servClass.equals("DBServerDescription")) {
			return() -> new ReplicaQuery(host, port.intValue());
		}
		throw new IllegalStateException();
	}

	@Override
	public TabLayoutData createLayout(StateStore store) {
		return createComposite(store);
	}

}
