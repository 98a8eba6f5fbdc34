/*
 * Keeps, for each UUID, a current PyloField and a newest-first history of earlier ones. Both are
 * saved as a zipped XStream file in the application data directory. The single instance loads that
 * file on first getInstance and saves it again at shutdown. pushHistory copies the current entry
 * onto its history, notifies that id's listener and saves. restoreLatest puts the newest history
 * entry back as current and saves. All map access holds the static lock, and both background saves
 * write the file while holding it.
 */
package t3.utils.pylo.registry;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.XStreamProvider;
import t3.utils.AppPaths;
import t3.utils.NamedThread;
import t3.utils.LicenseChecker;
import app.utils.document.DocumentField2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.FormatOptions;
import t3.utils.pylo.json.writer.Serializer;

public class ImportTaskRegistry {

    private static ImportTaskRegistry instance = null;

    /**
     * A fixed file named "pyloRegistry" in the application data directory.
     */
    private static final Path registryFile = Paths.get(AppPaths.getDataDirectory().toString(), "pyloRegistry");

    private Map<UUID, PyloField> registryMap = new HashMap<>();
    /**
     * Each deque keeps its newest entry at the front, because push and peek work on the head.
     */
    private Map<UUID, Deque<PyloField>> historyMap = new HashMap<>();

    /**
     * One callback per id; adding another for the same id replaces the first.
     */
    private Map<UUID, Runnable> listeners = new HashMap<>();

    private ImportTaskRegistry() {

    }

    public static ImportTaskRegistry getInstance() {
        // The first call loads the saved file and registers writeToFile to run at shutdown; later
        // calls return the same object.
        if (instance == null) {
            instance = new ImportTaskRegistry();
            instance.loadFromFile();
            LicenseChecker.onShutdown(instance::writeToFile);
        }
        return instance;
    }

    public void addListener(UUID nodeId, Runnable callback) {
        synchronized (lock) {
            listeners.put(nodeId, callback);
        }
    }

    public void removeListener(UUID nodeId) {
        synchronized (lock) {
            listeners.remove(nodeId);
        }
    }

    public void remove(UUID id) {
        synchronized (lock) {
            // Only the current entry goes; the id's history stays and is still saved.
            registryMap.remove(id);
        }
    }

    public void register(UUID id, String name, DocumentField2 value, Map sqlIds) {
        StringBuilder builder = new StringBuilder();
        // The value is stored as text serialized with FIELD_VALUE_ONLY; this work happens outside
        // the lock, and only the map update is guarded.
        Serializer.getInstance().serialize(value, builder, FormatOptions.FIELD_VALUE_ONLY);
        PyloField field = new PyloField(name, builder.toString(), value.getType(), sqlIds);
        synchronized (lock) {
            registryMap.put(id, field);
        }
    }

    public void register(UUID id, String name, DocumentField2 value) {
        // Registers the value with no sqlIds (null).
        register(id, name, value, null);
    }

    public void put(UUID id, PyloField field) {
        synchronized (lock) {
            registryMap.put(id, field);
        }
    }

    public PyloField get(UUID id) {
        synchronized (lock) {
            return registryMap.get(id);
        }
    }

    public Deque<PyloField> getHistory(UUID id) {
        synchronized (lock) {
            // Returns the stored deque itself, newest first, or null for an id that has never been
            // pushed.
            return historyMap.get(id);
        }
    }

    private void writeToFile() {
        // Replaces the file with a single entry named "3t.pyloRegistry", which loadFromFile
        // requires; any failure is only logged.
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(registryFile)))) {
            XStream xstream = XStreamProvider.create();
            zos.putNextEntry(new ZipEntry("3t.pyloRegistry"));
            // toMap takes the lock again while callers already hold it; Java monitors are
            // reentrant, so this does not block.
            xstream.toXML(toMap(), zos);
        } catch (Exception e) {
            Logger.error(e, "Failed to write to PYLO registry");
        }
    }

    /**
     * Guards the maps and keeps the background threads of restoreLatest and pushHistory from
     * writing the file at the same time.
     */
    private static final Object lock = new Object();

    public void restoreLatest(UUID id) {
        // The work runs on its own thread and the call returns at once; callers do not wait for
        // the save.
        new NamedThread(() -> {
            synchronized (lock) {
                // Removing first means an id with no history ends up with no current entry at all.
                registryMap.remove(id);
                Deque<PyloField> history = historyMap.get(id);
                if (history != null && !history.isEmpty()) {
                    // The front of the deque is the most recently pushed entry; it also stays in
                    // the history.
                    registryMap.put(id, history.getFirst());
                }

                writeToFile();
            }
        }, "PyloRegistry::flush").start();
    }

    public void pushHistory(UUID id) {
        new NamedThread(() -> {
            Runnable listener = null;
            synchronized (lock) {
                PyloField field = registryMap.get(id);
                Deque<PyloField> fieldHistory = historyMap.get(id);
                if (fieldHistory == null) {
                    // A new deque is stored in historyMap only when a field is actually pushed
                    // below.
                    fieldHistory = new ArrayDeque<>();
                }
                PyloField lastField = fieldHistory.peek();

                // Skipped when there is no current value or it equals the newest history entry.
                // equals includes lastModified, so a re-registered identical value, with a new
                // timestamp, counts as a change.
                if (field != null && !field.equals(lastField)) {
                    // With five entries the oldest, at the tail, is dropped before the push, so
                    // this path never grows a history past five.
                    if (fieldHistory.size() >= 5) {
                        fieldHistory.removeLast();
                    }
                    fieldHistory.push(field);
                    historyMap.put(id, fieldHistory);

                    listener = listeners.get(id);
                }
            }

            // The listener runs on this background thread after the lock is released. The file is
            // then written under a fresh lock, even when nothing was pushed.
            if (listener != null) {
                listener.run();
            }

            synchronized (lock) {
                writeToFile();
            }
        }, "PyloRegistry::flush").start();
    }

    private void loadFromFile() {
        // With no file, the registry starts empty; this is treated as normal, not as an error.
        if (Files.notExists(registryFile.toAbsolutePath())) {
            Logger.info("PYLO registry file does not exist: " + registryFile.toString());
            return;
        }

        XStream xstream = XStreamProvider.create();
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(registryFile.toString())))) {
            // A zip with no entries gives null here, and the next line fails. That failure lands
            // in the same catch as a wrongly named entry.
            ZipEntry ze = zis.getNextEntry();
            String name = ze.getName();
            if (!name.equals("3t.pyloRegistry")) {
                throw new IllegalStateException();
            }

            Map map = (Map) xstream.fromXML(zis);
            // Adds the loaded entries to the maps without clearing them first.
            fromMap(map);

        } catch (Exception e) {
            Logger.error(e, "Failed to load incremental execution registry (unable to load file)");
            // the first use may be on an export's thread, so the dialog goes to the UI thread
            Shell shell = AppWindow.getShell();
            // The dialog is shown only while the main window exists and is not disposed; otherwise
            // the failure is only logged.
            if (shell != null && !shell.isDisposed()) {
                shell.getDisplay().asyncExec(() -> MessageDialogs.showError(shell, "Failed to load incremental execution registry",
                        "Unable to load file '" + registryFile + "'", e));
            }
        }
    }

    /**
     * Converts UUID keys to strings and each PyloField to its map form, encrypting the values.
     * Histories become lists in newest-first order, so XStream sees only plain maps, lists and
     * values.
     */
    private Map toMap() {
        Map map = new HashMap();

        synchronized (lock) {
            Map registryMapTmp = new HashMap();
            for (var entry : registryMap.entrySet()) {
                registryMapTmp.put(entry.getKey().toString(), entry.getValue().toMap());
            }
            map.put("registryMap", registryMapTmp);
            Map historyMapTmp = new HashMap();
            for (var entry :  historyMap.entrySet()) {
                List<Map> maps = new ArrayList<>();
                for (PyloField field : entry.getValue()) {
                    maps.add(field.toMap());
                }
                historyMapTmp.put(entry.getKey().toString(), maps);
            }
            map.put("historyMap", historyMapTmp);
        }

        return map;
    }

    /**
     * Reverses toMap and expects both "registryMap" and "historyMap" keys. ArrayDeque.add appends,
     * so the saved newest-first order is kept. The lock is taken per entry, not for the whole
     * load.
     */
    public void fromMap(Map map) {
        Map registryMapTmp = (Map) map.get("registryMap");
        for (var entry : (Set<Map.Entry>) registryMapTmp.entrySet()) {
            synchronized (lock) {
                registryMap.put(UUID.fromString((String) entry.getKey()), PyloField.fromMap((Map) entry.getValue()));
            }
        }
        Map historyMapTmp = (Map) map.get("historyMap");
        for (var entry : (Set<Map.Entry>) historyMapTmp.entrySet()) {
            Deque<PyloField> deque = new ArrayDeque<>();
            for (Map tmpMap : (List<Map>) entry.getValue()) {
                deque.add(PyloField.fromMap(tmpMap));
            }
            synchronized (lock) {
                historyMap.put(UUID.fromString((String) entry.getKey()), deque);
            }
        }
    }
}
