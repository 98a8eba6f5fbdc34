/*
 * Moves AppSettings between memory and its properties zip through PropertyFiles. load applies the
 * file, writes it back when loading failed or settings report pending changes, then calls onLoaded
 * on both settings groups. save writes the zip and passes the list from CopyFormat.compare to each
 * save listener.
 */
package t3.utils.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.crypto.EncryptionAlgorithm;

public class PropertySync {

    private final AppSettings store;

    public PropertySync(AppSettings store) {
        this.store = store;
    }

    public static AppSettings loadDefaultStore() {
        AppSettings store = new AppSettings(false);
        try {
            boolean result = store.applyProperties(
                    PropertyFiles.loadFromZip(store.getPropertiesPath())
            );
            // applyProperties returning false is treated like a failure: callers get null, as they
            // do for any exception.
            return result ? store : null;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public boolean load() {

        if (store.getPropertiesPath() == null) {
            Logger.error("Unable to load app properties. Failed to create path.");
            return false;
        }

        boolean result = false;
        try {
            Map<String, Object> data = PropertyFiles.loadFromZip(store.getPropertiesPath());
            result = store.applyProperties(data);
        } catch (Exception e) {
            Logger.info(e, "Unable to load app properties.");
        } finally {
            // New (empty) settings use AES-GCM; stored now, as later values make them look old.
            if (store.toMap().isEmpty()) {
                store.setEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM);
            }
            // Recorded before save overwrites result, so the newly created flag marks a failed
            // load even when the save then succeeds.
            boolean needSave = !result;
            if (!result || store.needsSave()) {
                Logger.debug("Saving properties");
                result = save();
            }
            store.setNewlyCreated(needSave);
        }

        // Holds save's result when a save ran; a failed save makes load return false and skips
        // onLoaded.
        if (!result) {
            return false;
        }

        store.getPrimarySettings().onLoaded();
        store.getSecondarySettings().onLoaded();

        return true;
    }

    public boolean save() {

        if (!store.isSavingEnabled()) {
            return false;
        }

        if (store.getPropertiesPath() == null) {
            Logger.error("Unable to save app properties. Failed to create path.");
            return false;
        }

        try {
            // Read before saveToZip writes, so when it resolves to the same file it holds the
            // contents from before this save.
            AppSettings defaultStore = loadDefaultStore();
            PropertyFiles.saveToZip(store, store.getPropertiesPath());
            store.setNewlyCreated(false);
            if (defaultStore == null || store.getSaveListeners().isEmpty()) {
                return true;
            }

            List copyFormat = CopyFormat.compare(defaultStore, store);
            // Iterating a copy keeps listeners that add or remove save listeners from disturbing
            // this loop.
            List<ChangeListener> listeners = new ArrayList<>(store.getSaveListeners());
            for (ChangeListener listener : listeners) {
                try {
                    listener.onPropertiesSaved(copyFormat);
                } catch (Exception e) {
                    Logger.error("Exception during execution of saveListener");
                    Logger.error(e);
                }
            }

            return true;
        } catch (Exception e) {
            Logger.error(e, "Unable to save app properties.");
            return false;
        }

    }

}
