/*
 * Holds one file-backed ManagedPropertyStore created at class load, whose persist is registered
 * with ShutdownActions; getDefault and getInstance return that same instance.
 */
package t3.utils.properties;

import t3.utils.AppPaths;
import t3.utils.ShutdownActions;

public class DefaultStoreHolder {

    private static final ManagedPropertyStore defaultStore = ManagedPropertyStore.openFile(AppPaths.getPath("default_store.properties").toFile());

    static {
        ShutdownActions.register(defaultStore::persist);
    }

    public static ManagedPropertyStore getDefault() {
        return defaultStore;
    }

    /** Same as {@link #getDefault()}. */
    public static ManagedPropertyStore getInstance() {
        return defaultStore;
    }
}
