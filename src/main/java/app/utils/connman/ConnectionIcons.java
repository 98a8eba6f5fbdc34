package app.utils.connman;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * The icons that stand for a connection's server.
 */
public final class ConnectionIcons {

	private ConnectionIcons() {
	}

	/** The server icon, with a lock when the connection is locked read-only. */
	public static Image getServerImage(final boolean readOnlyLocked) {
		return IconRegistry2.getIcon(readOnlyLocked ? IconKey.ServerLock : IconKey.Server);
	}
}
