package app.utils.connman.lookup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.utils.connman.ClientSettings;

/**
 * Finds the connection entries an explorer action works with: all entries of one kind, or the one
 * a new entry starts from.
 */
public class ConnectionLookup {

	private final Supplier<? extends List<? extends ClientSettings>> all;
	private final Supplier<ClientSettings> template;

	/**
	 * @param all the saved entries
	 * @param template a new entry with the default settings; may give null when the kind's dialog
	 *        starts blank
	 */
	public ConnectionLookup(final Supplier<? extends List<? extends ClientSettings>> all, final Supplier<ClientSettings> template) {
		this.all = all;
		this.template = template;
	}

	public List<ClientSettings> getAll() {
		return new ArrayList<>(all.get());
	}

	public ClientSettings getDefault() {
		return template.get();
	}
}
