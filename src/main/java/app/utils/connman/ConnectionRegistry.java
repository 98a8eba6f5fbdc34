package app.utils.connman;

import java.util.UUID;

import app.sharing.Resource;
import app.sharing.SharedFolder;
import app.sharing.cache.ResourceCache;
import app.sharing.cache.SharedFolderCache;

/**
 * Looks up saved connections for the jobs that run on them (exports, imports, history).
 */
public class ConnectionRegistry {

	private final ConnectionManager manager;

	public ConnectionRegistry(final ConnectionManager manager) {
		this.manager = manager;
	}

	/** The saved connection with this id, or null. */
	public Connection3 find(final UUID id) {
		return manager.findById(id);
	}

	/**
	 * The team-shared resource that holds the connection with this id, or null when the
	 * connection is in no shared folder (or its resource is not loaded yet).
	 */
	public Resource findResource(final UUID id) {
		for (SharedFolder folder : SharedFolderCache.INSTANCE.getSharedFolders()) {
			for (String resourceId : folder.getItems()) {
				final Resource resource = ResourceCache.INSTANCE.getResource(resourceId);
				if (resource != null && id.equals(resource.getUuid())) {
					return resource;
				}
			}
		}
		return null;
	}

	/** The store of the local (not shared) connections. */
	public ConnectionStore getStore() {
		return manager.getConnectionInfoRepository();
	}
}
