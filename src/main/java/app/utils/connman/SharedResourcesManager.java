package app.utils.connman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;

/**
 * Who owns the resources shared with this user (by resource id), so the explorer can show it.
 * Kept in "shared-resources.json", loaded at start.
 */
public final class SharedResourcesManager {

	public static final SharedResourcesManager INSTANCE = new SharedResourcesManager();

	private final SettingsFile file = new SettingsFile("shared-resources.json");
	private final Map<String, String> owners = new ConcurrentHashMap<>();

	private SharedResourcesManager() {
	}

	/** Reads the owners saved by an earlier session. */
	public void loadSharedResourcesSettings() {
		owners.clear();
		file.read().forEach((id, owner) -> owners.put(id, String.valueOf(owner)));
	}

	/** The user who shared the resource; null when unknown. */
	public String getUsername(final Object resourceId) {
		return owners.get(String.valueOf(resourceId));
	}

	/** Records the owner of a shared resource. */
	public void setUsername(final Object resourceId, final String owner) {
		owners.put(String.valueOf(resourceId), owner);
		file.write(new Document(new java.util.LinkedHashMap<String, Object>(owners)));
	}
}
