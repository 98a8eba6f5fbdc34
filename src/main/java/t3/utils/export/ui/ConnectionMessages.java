package t3.utils.export.ui;

/**
 * The messages shown when a tab restored from the last session cannot get its connection back:
 * either the saved connection still exists but could not be opened, or it no longer exists.
 * {@code name} is what the tab shows (its title, usually the database).
 */
public final class ConnectionMessages {

	private ConnectionMessages() {
	}

	/** The title when the saved connection exists but was not opened. */
	public static String titleForMissing(String name) {
		return "Cannot Connect: " + name;
	}

	public static String messageForMissing(String name) {
		return "The connection of tab '" + name + "' could not be opened. "
				+ "Connect from the connection tree, then open the tab again.";
	}

	/** The title when the saved connection no longer exists. */
	public static String titleForFailure(String name) {
		return "Connection Not Found: " + name;
	}

	public static String messageForFailure(String name) {
		return "The connection tab '" + name + "' was saved with no longer exists. "
				+ "Other tabs of that connection stay disabled.";
	}
}
