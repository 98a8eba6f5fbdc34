package app.utils.connman;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.sharing.ItemType;

/**
 * A repository of saved connection entries of one kind, as the My Resources explorer sees it:
 * MongoDB connections (the connection manager's) or SQL connections. The entries come from its
 * file store (this computer's and local repository folders') and its data source (shared ones).
 */
public abstract class BinaryLoadTask {

	private final String kind;
	private final ConnectionDataSource dataSource;

	/**
	 * @param kind the entries' name in questions, e.g. "connections"
	 * @param type the item type of the entries in team sharing
	 * @param factory makes a blank entry
	 */
	protected BinaryLoadTask(final String kind, final ItemType type, final Supplier<? extends ClientSettings> factory) {
		this.kind = kind;
		this.dataSource = new ConnectionDataSource(type, factory);
	}

	/** The files the entries are saved in. */
	public abstract ConnectionFileStore getFileStore();

	public ConnectionDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Asks before entries are replaced or moved by a drop; true when there is nothing to ask or
	 * the user agreed.
	 *
	 * @param action what happens to them, e.g. "Moving"
	 */
	public boolean confirm(final List<?> entries, final Shell shell, final String action) {
		if (entries.isEmpty()) {
			return true;
		}
		final String names = entries.stream().map(e -> e instanceof ClientSettings ? ((ClientSettings) e).getDisplayName()
				: String.valueOf(e)).collect(Collectors.joining("\n"));
		return MessageDialog.openConfirm(shell, action + " " + kind, action + " these " + kind + "?\n\n" + names);
	}
}
