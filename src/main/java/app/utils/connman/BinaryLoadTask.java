package app.utils.connman;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A repository of saved connection entries of one kind, as the My Resources explorer sees it:
 * MongoDB connections (the connection manager's) or SQL connections.
 */
public class BinaryLoadTask {

	private final String kind;

	protected BinaryLoadTask(final String kind) {
		this.kind = kind;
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
