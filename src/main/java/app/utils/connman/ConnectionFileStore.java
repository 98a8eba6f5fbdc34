package app.utils.connman;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * The saved connections of one kind kept in files: those of this installation, the root of My
 * Resources, and those a local repository folder keeps in a directory of its own (under the same
 * file name).
 */
public interface ConnectionFileStore {

	/** The connections saved in the settings directory. */
	List<? extends ClientSettings> getRootConnections();

	/**
	 * Creates the store in dir, holding entries: the contents a new repository folder starts with
	 * (none gives an empty store). Entries already stored there are kept.
	 */
	void createDefaults(List<?> entries, Path dir) throws IOException;

	/** The connections stored in dir, in a new list the caller may change; empty when none are. */
	List<ClientSettings> loadAll(Path dir) throws IOException;
}
