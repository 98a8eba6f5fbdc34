package app.utils.connman;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.sharing.ItemType;
import app.sharing.Resource;
import app.sharing.ResourceManager;

/**
 * The connections of one kind that My Resources shows besides the ones saved on this computer:
 * the shared ones (team sharing's resources of the kind) and the ones loaded from the directories
 * of local repository folders, recorded by folder so they can be dropped with it.
 */
public class ConnectionDataSource {

	private final ItemType type;
	private final Supplier<? extends ClientSettings> factory;
	/** By explorer folder node: the entries loaded from its directory, the folder's own entry first. */
	private final Map<Object, List<ClientSettings>> connectionsByFolder = new ConcurrentHashMap<>();
	/** The folder's own entry, by the folder node it stands for. */
	private final Map<ClientSettings, Object> folderByConnection = new ConcurrentHashMap<>();

	public ConnectionDataSource(final ItemType type, final Supplier<? extends ClientSettings> factory) {
		this.type = type;
		this.factory = factory;
	}

	/** The shared resources of this kind in all shared folders, as far as team sharing has listed them. */
	public List<Resource> getAll() {
		return new ResourceManager(type).getAllFolderNotifications().values().stream().flatMap(List::stream)
				.collect(Collectors.toList());
	}

	/** Makes a blank entry of this kind. */
	public Supplier<? extends ClientSettings> connectionFactory() {
		return factory;
	}

	public Map<Object, List<ClientSettings>> getConnectionsByFolder() {
		return connectionsByFolder;
	}

	public Map<ClientSettings, Object> getFolderByConnection() {
		return folderByConnection;
	}
}
