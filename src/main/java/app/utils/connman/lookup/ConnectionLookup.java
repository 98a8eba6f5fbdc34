package app.utils.connman.lookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import app.model.CollectionRef;
import app.sharing.SharedFolder;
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

	/** A new entry with the default settings that belongs to the shared folder; null as getDefault. */
	public ClientSettings forFolder(final SharedFolder folder) {
		final ClientSettings entry = template.get();
		if (entry != null) {
			entry.setSharedUuid(folder.getUuid());
		}
		return entry;
	}

	/** The saved entry the item's collection belongs to; the default one when it is not saved here. */
	public ClientSettings forItem(final CollectionRef item) {
		for (ClientSettings entry : all.get()) {
			if (Objects.equals(entry.getUuid(), item.getConnectionId())) {
				return entry;
			}
		}
		return getDefault();
	}
}
